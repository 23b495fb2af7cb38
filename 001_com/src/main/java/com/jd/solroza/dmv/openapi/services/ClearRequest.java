/*
 * Sends a request that empties one folder, given by id, with the access token set at construction.
 * No parser is set, so the reply is not turned into a result object here.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;

/**
 * <p>
 * 清空文件夹
 */
public class ClearRequest extends HttpOpenApiRequest {

	private String id;
	private Context context;
	
	private static String REQUEST_URL_FOLDER = "api/v1/folders";
	

	public ClearRequest(String id, Context context) {

		this.context = context;
		this.id = id;
		initMethod();
		initToken();
	}

	@Override
	protected void initParser() {
		parser = null;
	}

	@Override
	protected void initToken() {
		setToken(ServiceContainer.getInstance().getAppStateService()
				.getAccessToken());
	}

	@Override
	protected void initMethod() {
		setRequsetMethod(4);
	}

	@Override
	public String getRequestURL() {
		StringBuffer sb = new StringBuffer();
		sb.append(ServiceContainer.getInstance().getAppStateService()
                .getResourceServer(context));
		sb.append(REQUEST_URL_FOLDER);
		// For id 42 the path ends in api/v1/folders/42/clear.
		sb.append("/").append(id).append("/clear");
		return sb.toString();
	}
	
	
}
