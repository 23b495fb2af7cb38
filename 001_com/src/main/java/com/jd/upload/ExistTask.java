/*
 * Asks the server whether a file with a given content hash already exists under a parent folder,
 * and hands the answer to the supplied callback.
 */
package com.jd.upload;

import android.content.Context;

import com.jd.solroza.services.ServiceContainer;
import com.jd.upload.interf.UCallBack;

public class ExistTask {
	private Context context;
	private UCallBack callBack;
	private String digest;
	private String parentId;
	public ExistTask(Context context ,String digest,UCallBack callBack,String parentId) {
		this.context = context;
		this.callBack = callBack;
		this.digest = digest;
		this.parentId = parentId;
	}
	/**
	 * A fresh request is built on each call, and the result reaches the caller only through
	 * callBack because this method returns nothing.
	 */
	public void begin(){
		ExistTaskRequest request = new ExistTaskRequest(context,digest,parentId);
		ServiceContainer.getInstance().getUploadHttpHandler(context).exist(request,callBack);
	}
}
