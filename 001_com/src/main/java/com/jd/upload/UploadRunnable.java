/*
 * Runs one file upload on the calling thread when the user stays signed in. It wraps the listener
 * in a forwarding UploadListener and runs UploadManager2.handleUpload, choosing the constructor by
 * whether a folder ID was given. When the user is not signed in, it reports success with a null
 * entity and a null result, so listeners must accept nulls there.
 */
package com.jd.upload;

import android.content.Context;
import android.util.Log;

import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpResult;
import com.jd.upload.interf.UploadListener;
import com.jd.upload.pojo.SyncFileEntity;

/**
 * 上传任务数据文件的线程
 * 
 * 
 */
public class UploadRunnable implements Runnable {

	private Context context;
	private SyncFileEntity entity;
	private String folderID;
	private String uploadName;
	private int share = 0;
	private boolean isShared = false;
	private UploadListener listener;

	public UploadRunnable(Context context, SyncFileEntity file,
			UploadListener listener) {
		this.context = context;
		this.entity = file;
		// Without a folder ID, run takes the entity-only UploadManager2 path. uploadName stays
		// null, share stays 0 and isShared stays false.
		this.folderID = null;
		this.listener = listener;
	}

	public UploadRunnable(Context context, SyncFileEntity file, String folderID,
			String uploadName, boolean isShared, int share,
			UploadListener listener) {
		this.context = context;
		this.entity = file;
		this.folderID = folderID;
		this.uploadName = uploadName;
		this.share = share;
		this.isShared = isShared;
		this.listener = listener;
	}

	@Override
	public void run() {
		Log.e("UploadRunnable", "start");
		if (ServiceContainer.getInstance().getAppStateService()
				.isStaySignIn(context)) {
			// Each callback is passed through unchanged to the listener given to the constructor.
			UploadListener URLlistener = new UploadListener() {
				@Override
				public void success(SyncFileEntity entity, HttpResult result) {
					UploadRunnable.this.listener.success(entity, result);
				}

				@Override
				public void error(SyncFileEntity entity, HttpResult result) {
					UploadRunnable.this.listener.error(entity, result);
				}

				@Override
				public void progress(long progress) {
					UploadRunnable.this.listener.progress(progress);
				}
			};

			// A null folderID from the second constructor also takes this path, so its uploadName
			// and sharing values are dropped.
			if (this.folderID == null) {
				UploadManager2 fm = new UploadManager2(context, entity,
						URLlistener);
				fm.handleUpload();
			} else {
				UploadManager2 fm = new UploadManager2(context, entity,
						folderID, uploadName, isShared, share, URLlistener);
				fm.handleUpload();
			}
		} else {
			listener.success(null, null);
		}
	}

}
