/*
 * Expandable list adapter over FileFather rows: folders are appended first, then files, and
 * references to both input lists are kept for lookups. Selection state lives in each item's check
 * flag, so Selector methods scan all items, and select mode only changes flags and redraws.
 */
package com.jd.solroza;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.jd.solroza.dmv.beans.FileFather;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.ui.Selector;
import com.nhaarman.listviewanimations.itemmanipulation.expandablelistitem.ExpandableListItemAdapter;
import com.nhaarman.listviewanimations.util.ListViewWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表的适配器：先文件夹后文件，可展开操作栏，可进入多选模式
 */
public class B2_0_ListAdapter extends ExpandableListItemAdapter<FileFather> implements Selector<FileFather> {

	protected List<FolderInfo> folderInfoData = new ArrayList<FolderInfo>();
	protected List<FileInfo> fileInfoData = new ArrayList<FileInfo>();
	protected String[] file_exts;

	private boolean selectMode = false;
	private ListViewWrapper listViewWrapper;

	public B2_0_ListAdapter(Context context, int layoutResId, int titleParentResId, int contentParentResId) {
		super(context, layoutResId, titleParentResId, contentParentResId);
	}

	@Override
	public View getTitleView(int position, View convertView, ViewGroup parent) {
		// Title and content views return the recycled view or a blank View.
		return convertView != null ? convertView : new View(parent.getContext());
	}

	@Override
	public View getContentView(int position, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(parent.getContext());
	}

	@Override
	public void setListViewWrapper(ListViewWrapper listViewWrapper) {
		super.setListViewWrapper(listViewWrapper);
		this.listViewWrapper = listViewWrapper;
	}

	public ListViewWrapper getListViewWrapper() {
		return listViewWrapper;
	}

	public List<FolderInfo> getFolderInfoData() {
		return folderInfoData;
	}

	/** 设置文件夹(列表已清空时先设文件夹再设文件) */
	public void setFolderInfoData(List<FolderInfo> folderInfoData) {
		// The field is replaced but rows are appended, so rows from earlier calls stay until the
		// adapter is cleared.
		this.folderInfoData = folderInfoData;
		addAll(folderInfoData);
	}

	public void setFileInfoData(List<FileInfo> fileInfoData) {
		this.fileInfoData = fileInfoData;
		addAll(fileInfoData);
	}

	/** 收起所有展开的行 */
	public void collapseAll() {
		for (int i = 0; i < getCount(); i++) {
			if (isExpanded(i)) {
				collapse(i);
			}
		}
	}

	/** 按下载记录的_id与文件ID找到文件在fileInfoData中的位置，找不到为-1 */
	public int findPositionForIdFromFileInfoList(int id, String fileId) {
		for (int i = 0; i < fileInfoData.size(); i++) {
			FileInfo info = fileInfoData.get(i);
			// Rows without a DownloadFile are skipped, and a null fileId matches nothing.
			if (info.getDownloadFile() != null && info.getDownloadFile().id == id
					&& fileId != null && fileId.equals(info.getDownloadFile().fileID)) {
				return i;
			}
		}
		return -1;
	}

	/** 已选中的个数 */
	public int getChecked_num() {
		// Builds a new list on every call, so the cost grows with the row count.
		return getSelectResult().size();
	}

	@Override
	public void startSelectMode() {
		selectMode = true;
		collapseAll();
		notifyDataSetChanged();
	}

	@Override
	public void stopSelectMode() {
		selectMode = false;
		// Leaving select mode clears every check flag, so the next select mode starts with nothing
		// chosen.
		for (FileFather item : getItems()) {
			item.setCheck(false);
		}
		notifyDataSetChanged();
	}

	@Override
	public boolean getSelectMode() {
		return selectMode;
	}

	@Override
	public void selectAll() {
		for (FileFather item : getItems()) {
			item.setCheck(true);
		}
		notifyDataSetChanged();
	}

	@Override
	public void disSelectAll() {
		for (FileFather item : getItems()) {
			item.setCheck(false);
		}
		notifyDataSetChanged();
	}

	@Override
	public List<FileFather> getSelectResult() {
		// Results follow adapter order, folders before files.
		List<FileFather> result = new ArrayList<FileFather>();
		for (FileFather item : getItems()) {
			if (item.isCheck()) {
				result.add(item);
			}
		}
		return result;
	}

	@Override
	public void onClickSelectView(int type) {
	}

	@Override
	public void onSelect(int position) {
		// Only the flag changes; no redraw, since the CheckBox already shows the new state.
		getItem(position).setCheck(true);
	}

	@Override
	public void onDisSelect(int position) {
		getItem(position).setCheck(false);
	}

	/** 多选模式下点击行或勾选框：切换该行的选中状态 */
	public class OnCheckBoxClickListener implements View.OnClickListener {

		/**
		 * The position is fixed when the listener is made, so a rebound row needs a new listener.
		 */
		private CheckBox checkBox;
		private int position;

		public OnCheckBoxClickListener(CheckBox checkBox, int position) {
			this.checkBox = checkBox;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A click on the CheckBox itself has already toggled it, so only row clicks toggle
			// here; the box state then decides select or deselect.
			if (v != checkBox) {
				checkBox.toggle();
			}
			if (checkBox.isChecked()) {
				onSelect(position);
			} else {
				onDisSelect(position);
			}
		}
	}
}
