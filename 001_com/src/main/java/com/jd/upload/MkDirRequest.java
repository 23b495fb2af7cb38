/*
 * Describes the folder-creation call: a URL on the resource server with ondup=overwrite, and a
 * JSON body built from the folder parameters.
 */
package com.jd.upload;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.services.ServiceContainer;
import com.jd.upload.pojo.HttpRequest;

class MkDirRequest extends HttpRequest{
	private final static String REQUEST_URL = "api/v1/folders";
	public MkDirRequest(Context context, MkDirParameters param) {
		super(context);
		this.param = param;
	}
	@Override
	public String getRequestURL() {
		StringBuilder builder = new StringBuilder();
		builder.append(ServiceContainer.getInstance().getAppStateService().getResourceServer(context));
		builder.append(REQUEST_URL);
		builder.append("?");
		// ondup is fixed to overwrite here, while the upload parameter classes default to rename.
		builder.append("ondup=").append("overwrite");
		builder.append("&clienttype=").append("android");
		return builder.toString();
	}
	@Override
	public String getParamerters() {
		// Gson serialises the whole parameter object, so its non-null fields, including the nested
		// parent, form the body.
		return new Gson().toJson(param);
	}

}
