/*
 * Folder picker for uploads. It starts at the root folder, carrying the sharing details of the
 * folder passed in, and on confirmation returns the chosen folder to the caller.
 */
package com.jd.solroza.dmv.ui;

import android.content.Intent;

import business.solroza.R;

import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.upload.LocalMediaActivity;
import com.jd.util.T;

public class UploadPathListActivity extends PathListActivity {
	
	/**选择文件夹后返回的结果码*/
	public final static int FOLDER_SELECT_RESULT_CODE = 1;
	
	/**传入的默认文件夹*/
	private FolderInfo defaultFolderInfo;
	
	@Override
	protected FolderInfo getRootPath() {
		// Requires BUNDLE_KEY_FOLDER in the intent; its shared flag and share data are copied onto
		// a new folder that has the root id.
		defaultFolderInfo =  (FolderInfo)this.getIntent().getSerializableExtra("BUNDLE_KEY_FOLDER");
		FolderInfo currentFolderInfo = new FolderInfo();
		currentFolderInfo.setId(ServiceContainer.getInstance().getAppStateService().getRootDirId(this));
		currentFolderInfo.setShared(defaultFolderInfo.isShared());
		currentFolderInfo.setShare(defaultFolderInfo.getShare());
		return currentFolderInfo;
	}
	
	@Override
	protected void doOK() {
		//判断该文件夹是否可以上传
		if(!checkPermission(30001, path.get())){
			T.show(this, R.string.b2_0_un_permission);
		}else{
			Intent intent = new Intent(this, LocalMediaActivity.class);
			intent.putExtra("BUNDLE_KEY_FOLDER", path.get());
			// The caller receives the chosen folder under BUNDLE_KEY_FOLDER with result code 1.
			this.setResult(FOLDER_SELECT_RESULT_CODE, intent);
			finish();
		}
	}

}
