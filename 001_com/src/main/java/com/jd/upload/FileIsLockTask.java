/*
 * Asks the server for the lock state of a named file under a parent folder, and passes the reply
 * to the supplied callback.
 */
package com.jd.upload;

import android.content.Context;

import com.jd.solroza.services.ServiceContainer;
import com.jd.upload.interf.UCallBack;

public class FileIsLockTask {
	private Context context;
	private UCallBack callBack;
	private String parentId;
	private String filename;
	public FileIsLockTask(Context context ,UCallBack callBack,String filename,String parentId) {
		this.context = context;
		this.callBack = callBack;
		this.parentId = parentId;
		this.filename = filename;
	}
	/**
	 * A new request is built on each call, and the outcome arrives only through callBack because
	 * nothing is returned.
	 */
	public void begin(){
		FileIsLockTaskRequest request = new FileIsLockTaskRequest(context,filename,parentId);
		ServiceContainer.getInstance().getUploadHttpHandler(context).isLock(request,callBack);
	}
}
