/*
 * Request for a resumable upload URL; it supplies no parameters of its own.
 */
package com.jd.upload;

import android.content.Context;

import com.jd.solroza.services.ServiceContainer;
import com.jd.upload.pojo.HttpRequest;

/**
 * 获取URI的请求实体类
 * 
 */
class URIRequest extends HttpRequest {

	private String parentID;
	
	private final String REQUEST_URL_ENC = "api/v1/files/security/content";

	public URIRequest(Context context, String parentID) {
		super(context);
		this.parentID = parentID;
	}

	@Override
	public String getRequestURL() {
		StringBuilder suburl = new StringBuilder();
		suburl.append(ServiceContainer.getInstance().getAppStateService().getResourceServer(context));
		// The resource server address is joined directly to the relative path, so it must end with
		// a slash for the URL to be well formed.
		suburl.append(REQUEST_URL_ENC);
		suburl.append("?uploadType=").append("resumable");
		return suburl.toString();
	}

	@Override
	public Object getParamerters() {
		return null;
	}
	
}
