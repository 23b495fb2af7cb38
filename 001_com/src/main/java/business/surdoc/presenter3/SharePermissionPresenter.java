/*
 * Declares the contract for a share-permission screen: loading and saving a file's receivers,
 * binding role and receiver rows into RoleItemHolder views, and reacting to permission changes and
 * activity results. PermissionState holds the receivers grouped by role in separate viewer and
 * editor maps, next to the source, the file and the receivers' names. PermissionState is an inner,
 * non-static class, so each instance must be created through an instance of a concrete presenter.
 */
package business.surdoc.presenter3;

import android.content.Intent;

import business.solroza.view3.RoleItemHolder;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.RoleInfo;
import com.obnotro.bean3.ShareReceiver;
import com.obnotro.bean3.Source;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分享权限设置
 */

public abstract class SharePermissionPresenter {

	public abstract FileInfo getFileInfo();

	public abstract void loadReceivers();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent intent);

	public abstract void bindRole(RoleItemHolder holder, int groupPosition, RoleInfo roleInfo);

	public abstract void bindReceiver(RoleItemHolder holder, int groupPosition, RoleInfo roleInfo, ShareReceiver childInfo);

	public abstract void onPermissionChanged(Integer permission);

	public abstract void saveReceivers();

	public class PermissionState {
		private Source mSource;
		private FileInfo fileInfo;
		// 可预览
		private Map<RoleInfo, List<ShareReceiver>> viewers;
		//可编辑
		private Map<RoleInfo, List<ShareReceiver>> editors;
		/**
		 * Starts as an empty list and has no setter; getReceiverNames returns this same list, so
		 * callers fill it in place.
		 */
		private List<String> receiverNames = new ArrayList<>();

		private boolean checked;


		public Source getSource() {
			return mSource;
		}

		public void setSource(Source source) {
			mSource = source;
		}

		/**
		 * @return 勾选状态
		 */
		public boolean isChecked() {
			return checked;
		}

		/**
		 * @param checked 勾选状态
		 */
		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		/**
		 * @return 获取所有接收人的名字
		 */
		public List<String> getReceiverNames() {
			return receiverNames;
		}

		/**
		 * @return 获取所有接可编辑
		 */

		public Map<RoleInfo, List<ShareReceiver>> getEditors() {
			// Returns null until setEditors is called; getViewers behaves the same way until
			// setViewers.
			return editors;
		}

		/**
		 * @param editors 所有可编辑
		 */
		public void setEditors(Map<RoleInfo, List<ShareReceiver>> editors) {
			this.editors = editors;
		}

		/**
		 * @return 获取所有接可预览
		 */
		public Map<RoleInfo, List<ShareReceiver>> getViewers() {
			return viewers;
		}

		/**
		 * @param viewers 所有可预览
		 */
		public void setViewers(Map<RoleInfo, List<ShareReceiver>> viewers) {
			this.viewers = viewers;
		}


		public FileInfo getFileInfo() {
			return fileInfo;
		}

		public void setFileInfo(FileInfo fileInfo) {
			this.fileInfo = fileInfo;
		}

	}
}
