/*
 * Lets the user browse folders from the cloud root and move or copy the items from the intent into
 * the current folder. onCreate sets up a pull-to-refresh list and opens the root. The action bar's
 * back button and the back key go up one folder or close the screen, and OK runs doOK. doOK checks
 * upload permission, splits the items into folders and files, and sends one bulk request per kind;
 * the next toast then closes the screen.
 */
package com.jd.solroza.dmv.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import business.solroza.R;

import com.actionbarsherlock.app.ActionBar;
import com.jd.solroza.B2_0_ListActivity;
import com.jd.solroza.dmv.beans.FileFather;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.util.T;
import com.solroza.business.page.listview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择目标文件夹：把 OPERATE_MORE_INFOS 中的文件和文件夹移动(OPERATE_WHAT 0)或复制(1)到所选文件夹
 */
public class PathListActivity extends B2_0_ListActivity {

	private static final int OPERATE_MOVE = 0;
	private static final int OPERATE_COPY = 1;

	private PathAdapter adapter;
	private TextView titleText;
	private int operateWhat;
	/** 已发出移动或复制请求，完成后关闭 */
	private boolean operating = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any value other than 1 is treated as a move.
		operateWhat = getIntent().getIntExtra("OPERATE_WHAT", OPERATE_MOVE);
		dmvGridView = new XListView(this, null);
		dmvGridView.setPullRefreshEnable(true);
		dmvGridView.setPullLoadEnable(false);
		dmvGridView.setXListViewListener(this);
		adapter = new PathAdapter(this, new ArrayList<FolderInfo>());
		dmvGridView.setAdapter(adapter);
		dmvGridView.setOnItemClickListener(mOnItemClickListener);
		setContentView(dmvGridView);
		initActionBar();
		// initActionBar runs first so that titleText exists before fresh writes the folder name
		// into it.
		openFolder(getRootPath());
	}

	/** 开始浏览的文件夹：我的云盘根目录 */
	protected FolderInfo getRootPath() {
		FolderInfo root = new FolderInfo();
		root.setId(ServiceContainer.getInstance().getAppStateService().getRootDirId(this));
		root.setName(getString(R.string.dmv_root_folder_name));
		return root;
	}

	@Override
	protected void initActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.show();
		View titleView = View.inflate(this, R.layout.b2_0_acitonbar_title, null);
		titleText = (TextView) titleView.findViewById(R.id.actionbar_title_text);
		titleText.setVisibility(View.VISIBLE);
		titleView.findViewById(R.id.actionbar_back_Btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		Button okBtn = (Button) titleView.findViewById(R.id.actionbar_right_btn);
		okBtn.setVisibility(View.VISIBLE);
		okBtn.setText(android.R.string.ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens until a folder is open.
				if (path.size() > 0) {
					doOK();
				}
			}
		});
		ab.setCustomView(titleView);
	}

	private void back() {
		// The root is kept: at depth one, back closes the screen instead of emptying the path.
		if (path.size() > 1) {
			path.remove();
			fresh();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so it goes up one folder rather than closing the screen at
		// once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 在当前文件夹执行移动或复制 */
	@SuppressWarnings("unchecked")
	protected void doOK() {
		FolderInfo dest = path.get();
		// Both move and copy require upload rights on the destination folder.
		if (!checkPermission(PERMISSION_UPLOAD, dest)) {
			T.show(this, R.string.b2_0_un_permission);
			return;
		}
		// The "OPERATE_MORE_INFOS" extra must be present, because it is iterated straight away.
		ArrayList<FileFather> infos = (ArrayList<FileFather>) getIntent().getSerializableExtra("OPERATE_MORE_INFOS");
		List<FileFather> folders = new ArrayList<FileFather>();
		List<FileFather> files = new ArrayList<FileFather>();
		for (FileFather ff : infos) {
			if (ff instanceof FolderInfo) {
				folders.add(ff);
			} else {
				files.add(ff);
			}
		}
		// The flag is set before the requests go out, so the toast that reports the result closes
		// the screen.
		operating = true;
		if (!folders.isEmpty()) {
			operate(folders, dest, true);
		}
		if (!files.isEmpty()) {
			operate(files, dest, false);
		}
	}

	private void operate(List<FileFather> srcs, FolderInfo dest, boolean isFolder) {
		// The first item's parent serves as the source for the whole group, so all items in a
		// group must share one parent.
		String srcFolderId = srcs.get(0).getParent().getId();
		if (operateWhat == OPERATE_COPY) {
			dmvController.bulkCopy(this, handler, srcs, srcFolderId, dest, isFolder);
		} else {
			dmvController.bulkMove(this, handler, srcs, srcFolderId, dest, isFolder);
		}
	}

	@Override
	protected void msgShowToast(Message msg) {
		super.msgShowToast(msg);
		// Before any operation starts, toasts leave the screen open.
		if (operating) {
			finish();
		}
	}

	@Override
	protected void fresh(List<FolderInfo> folders, List<FileInfo> files) {
		adapter.getItems().clear();
		// Only folders are listed, since only folders can be targets; the files argument is
		// ignored.
		adapter.setFolderInfoData(folders != null ? folders : new ArrayList<FolderInfo>());
		adapter.notifyDataSetChanged();
		// The title follows the folder on top of the path.
		FolderInfo current = path.get();
		if (current != null) {
			titleText.setText(current.getName());
		}
	}

	@Override
	protected void switchClick(View view) {
	}
}
