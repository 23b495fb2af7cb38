/*
 * Builds the existence-check call. The hash, parentId and client type all go in the query string,
 * and getParamerters supplies no parameters.
 */
package com.jd.upload;

import android.content.Context;

import com.jd.solroza.services.ServiceContainer;
import com.jd.upload.pojo.HttpRequest;

class ExistTaskRequest extends HttpRequest{
	private final String REQUEST_URL ="api/v1/files/security/isExist";
	private String digest;
	private String parentId;
	public ExistTaskRequest(Context context,String digest,String parentId) {
		super(context);
		this.digest = digest;
		this.parentId = parentId;
	}
	@Override
	public String getRequestURL() {
		// Example: digest abc and parentId 7 give
		// <server>api/v1/files/security/isExist?hash=abc&parentId=7&clienttype=android. The values
		// are appended without URL encoding, and the server string must supply the trailing path
		// separator.
		StringBuilder builder = new StringBuilder();
		builder.append(ServiceContainer.getInstance().getAppStateService().getResourceServer(context));
		builder.append(REQUEST_URL);
		builder.append("?hash=").append(digest);
		builder.append("&parentId=").append(parentId);
		builder.append("&clienttype=android");
		return builder.toString();
	}
	@Override
	public Object getParamerters() {
		return null;
	}
	
}
