/*
 * Shows a recycle bin as a pull-to-refresh list with two tabs: a shared trash root and the user's
 * own trash folder. Picking a tab clears the navigation path and opens that tab's root folder.
 * LoadData fetches the current page on a background thread and passes the shared handler. fresh
 * then replaces the adapter's folder and file data only when the results match the folder at the
 * top of path. The back image pops path or finishes the activity, and the adapter's per-item
 * callbacks forward restore and delete to inherited operations.
 */
package com.jd.solroza.dmv.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import business.solroza.R;

import com.actionbarsherlock.app.ActionBar;
import com.jd.solroza.B2_0_ListActivity;
import com.jd.solroza.dmv.beans.FileFather;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.beans.ParentInfo;
import com.jd.solroza.dmv.beans.PermissionInfo;
import com.jd.solroza.services.ServiceContainer;
import com.nhaarman.listviewanimations.util.AbsListViewWrapper;
import com.solroza.business.page.listview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity takes the list's pull-refresh callbacks, tab changes and per-item restore/delete
 * callbacks.
 */
public class RecycleBinActitvity extends B2_0_ListActivity implements  XListView.IXListViewListener, RadioGroup.OnCheckedChangeListener, B2_0_RecycleBinAdapter.OnRecycleItemListener{
	private static final int OPT_RECYCLE=101;
	private static final int OPT_DELETE=100;
	private static final int OPT_DELETE_ALL=102;
	private static final int OPT_LOADING=103;
	private static final int OPT_LOAD_FINISHED=104;
	
	/**
	 * Holds folders and files in separate lists, both empty until the first fresh.
	 */
	private B2_0_RecycleBinAdapter adapter;
	private RadioGroup choiceRG;
	
	Button recycleBtn;
	
	@Override
	protected void msgUpdateUI(Message msg) {
		super.msgUpdateUI(msg);
		// Redraws the list after the base class has handled the message.
		adapter.notifyDataSetChanged();
	}
	
	protected void onFolderClick(Object item){
		FolderInfo folder = (FolderInfo) item;
		
		// Only folders whose parent is the shared trash root open on tap. For example, a subfolder
		// opened from there has a different parent id, so tapping inside it does nothing.
		if (folder.getParent().getId().equals("SHARED_TRASHDIR_ID")){
			super.onFolderClick(item);
		}
		
	}
	
	/**
	 * File taps have no effect on this screen.
	 */
	protected void onFileClick(Object item){
		
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.b2_0_activity_recyclebin);
		initHandler();
		
		dmvGridView = (XListView) findViewById(R.id.list_view);
		choiceRG = (RadioGroup) findViewById(R.id.rg);
		choiceRG.setOnCheckedChangeListener(this);
		
		// Only pull-to-refresh is enabled; there is no load-more paging.
		dmvGridView.setPullRefreshEnable(true);
		dmvGridView.setPullLoadEnable(false);
		dmvGridView.setAutoLoadEnable(false);
		dmvGridView.setXListViewListener(this);
		
		adapter=new B2_0_RecycleBinAdapter(this, new ArrayList<FolderInfo>(), new ArrayList<FileInfo>());
		adapter.setListViewWrapper(new AbsListViewWrapper(dmvGridView));
		adapter.setItemListener(this);
		dmvGridView.setAdapter(adapter);
		dmvGridView.setOnItemClickListener(mOnItemClickListener);
		
		// This root exists only on the client. LoadData and onFolderClick recognise it by its
		// marker id.
		FolderInfo shareRoot=new FolderInfo();
		shareRoot.setId("SHARED_TRASHDIR_ID");
		shareRoot.setShared(true);
		shareRoot.setStar(false);
		shareRoot.setDelete(false);
		shareRoot.setShare(0);
		shareRoot.setParent(new ParentInfo("0", "shared"));
		openFolder(shareRoot);
	}
	
	@Override
	protected List<FolderInfo> getFolderList(FolderInfo info) {
		List<FolderInfo> folderList = dmvController.getCurrentPageFolder(info, sort);
		return folderList;
	}
	
	@Override
	protected List<FileInfo> getFileList(FolderInfo info) {
		return dmvController.getCurrentPageFile(info, sort);
	}
	
	@Override
	protected void LoadData(final FolderInfo info,boolean folderChange, boolean init) {
		// An init load reloads the current folder without pushing it. Any other load marks loading
		// and pushes the folder onto path.
		if (!init){
			isLoadData = true;
			path.add(info);
		}
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// There are three fetch routes: the shared trash root, any other shared folder,
				// and a non-shared folder. All three pass the same trailing flags.
				if(info.isShared()){
					if(info.getId().equals("SHARED_TRASHDIR_ID"))
					{
						dmvController.fetchSharedRecycleRootPage(info, handler,false,true);
					}else{
						dmvController.fetchSharedCurrentPage(info, handler,false,true);
					}
				}else{
					Log.e("fetchCurrentPage", "fetchCurrentPage");
					dmvController.fetchCurrentPage(info, handler, false, true);
				}
			}
		});
		
		thread.start();
	}

	@Override
	protected void fresh(List<FolderInfo> folderList, List<FileInfo> fileList) {
		// Skip results that belong to a folder other than the current one
		if (fileList==null || fileList.size()==0 || fileList.get(0).isShared()!=path.get().isShared()||(fileList.get(0).getParent().getId().equals(path.get().getId()))){
			if (folderList==null || folderList.size()==0 || folderList.get(0).isShared()!=path.get().isShared()||(folderList.get(0).getParent().getId().equals(path.get().getId()))){
				// Clearing first stops stale rows from staying next to the new data. Null lists
				// are swapped for empty ones.
				adapter.getItems().clear();
				if (folderList!=null){
					adapter.setFolderInfoData(folderList);
				}else{
					adapter.setFolderInfoData(new ArrayList<FolderInfo>());
				}
				if (fileList!=null){
					adapter.setFileInfoData(fileList);
				}else{
					adapter.setFileInfoData(new ArrayList<FileInfo>());
				}
				Message msg=handler.obtainMessage();
				msg.arg1=11920;
			}
		}
	}
	
	@Override
	protected void freshPermissions(FolderInfo info) {
		// The shared recycle folder is looked up from the current folder's id.
		String sharedrecycleid = ServiceContainer.getInstance().getAppStateService().getSharedRecycleFolder(this, path.get().getId());
		if(path.size()==0 || info == null ||info.getId().equals(path.get().getId()) || 
				!path.get().getParent().getId().equals(ServiceContainer.getInstance().getAppStateService().getRootDirId(this)) 
						|| info.getId().equals(sharedrecycleid)){
			PermissionInfo permission = null;
			// Only path.isSharedRoot() yields a permission built with false; every other case
			// yields true.
			if (path.isCurrent()){
				permission = new PermissionInfo(true);
			}else if (path.isSharedRoot()){
				permission = new PermissionInfo(false);
			}else{
				permission = new PermissionInfo(true);
			}
			path.get().setPermissionInfo(permission);
		}
	}
	
	protected void initActionBar(){
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
	
		View v =View.inflate(this, R.layout.b2_0_acitonbar_title, null);
		TextView title = (TextView) v.findViewById(R.id.actionbar_title_text);
		title.setVisibility(View.VISIBLE);
		title.setText(getText(R.string.b2_0_actionbar_recyclebin_title));
		
		ImageView imgV = (ImageView) v.findViewById(R.id.actionbar_back_Btn);
		imgV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At the root entry, back closes the screen; deeper in, it pops one level and
				// refreshes.
				if (path.size()==1){
					finish();
				}else{
					path.remove();
					fresh();
				}
			}
		});
		
		recycleBtn = (Button) v.findViewById(R.id.actionbar_right_btn);
		recycleBtn.setText(getText(R.string.b2_0_actionbar_recyclebin_clear));
		recycleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clear always targets the root entry of path, using its id and share value,
				// however deep the user has gone.
				clear(path.get(0).getId(), path.get(0).getShare());
			}
		});
		
		reSetClearBtnVisible();
		
		actionbar.setCustomView(v);
		actionbar.show();
	}
	
	private void reSetClearBtnVisible(){
		// With an empty path the button keeps whatever visibility it already has.
		if (path.size()!=0){
			// The button shows only when the root entry is the personal trash folder, so it is
			// hidden on the shared tab. INVISIBLE keeps its layout space.
			if(path.get(0).getId().equals(ServiceContainer.getInstance().getAppStateService().getTrashDirId(this))){
				recycleBtn.setVisibility(View.VISIBLE);
			}else{
				recycleBtn.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void switchClick(View v) {}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId==R.id.our_cloud_rb){
			FolderInfo shareRoot=new FolderInfo();
			shareRoot.setId("SHARED_TRASHDIR_ID");
			shareRoot.setShared(true);
			shareRoot.setStar(false);
			shareRoot.setDelete(false);
			shareRoot.setShare(0);
			shareRoot.setParent(new ParentInfo("0", "shared"));
			// Clearing path makes the new root its only entry, so back from there finishes the
			// activity.
			path.clear();
			openFolder(shareRoot);
		}else{
			// Only the id is set for the personal trash root; the other flags keep FolderInfo's
			// defaults.
			FolderInfo recycle = new FolderInfo();
			recycle.setId(ServiceContainer.getInstance().getAppStateService().getTrashDirId(this));
			path.clear();
			openFolder(recycle);
		}
		// Runs after the root changes, so the clear button follows the tab just chosen.
		reSetClearBtnVisible();
	}

	@Override
	public void onReback(FileFather ff) {
		// Restoring an item is handed to the inherited recover.
		recover(ff);
	}

	@Override
	public void onDelete(FileFather ff) {
		delete(ff);
	}
}
