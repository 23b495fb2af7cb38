/*
 * Runs one URI lookup: begin builds a URIRequest for the parent ID and passes it, together with
 * the callback, to the upload HTTP handler's getUri.
 */
package com.jd.upload;

import android.content.Context;

import com.jd.solroza.services.ServiceContainer;
import com.jd.upload.interf.UCallBack;

/**
 * 获取URI的任务类
 * 
 */
public class URITask {

	private Context context;
	private String parentID;
	private UCallBack callBack;

	/**
	 * 构造函数
	 */
	public URITask(Context context, String parentID,
			UCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
		this.parentID = parentID;
	}

	/**
	 * 执行获取URI
	 */
	public void begin() {
		URIRequest request = new URIRequest(context, parentID);
		ServiceContainer.getInstance().getUploadHttpHandler(context).getUri(request, callBack);
	}
}
