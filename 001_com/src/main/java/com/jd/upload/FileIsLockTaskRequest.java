/*
 * Builds the lock-state query URL, with filename, parentId and client type in the query string and
 * no parameters sent.
 */
package com.jd.upload;

import android.content.Context;

import com.jd.solroza.services.ServiceContainer;
import com.jd.upload.pojo.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class FileIsLockTaskRequest extends HttpRequest{
	private final String REQUEST_URL ="api/v1/files/lockstate";
	private String parentId;
	private String filename;
	public FileIsLockTaskRequest(Context context,String filename, String parentId) {
		super(context);
		this.parentId = parentId;
		this.filename = filename;
	}
	@Override
	public String getRequestURL() {
		// The raw filename is kept if encoding throws, which cannot happen for UTF-8 because Java
		// requires that charset. For example, "a b.txt" becomes "a+b.txt".
		String filenameStr = filename;
		try {
			filenameStr = URLEncoder.encode(filename, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder builder = new StringBuilder();
		builder.append(ServiceContainer.getInstance().getAppStateService().getResourceServer(context));
		builder.append(REQUEST_URL);
		builder.append("?filename=").append(filenameStr);
		// parentId is appended as given, without encoding.
		builder.append("&parentId=").append(parentId);
		builder.append("&clienttype=android");
		return builder.toString();
	}
	@Override
	public Object getParamerters() {
		return null;
	}
	
}
