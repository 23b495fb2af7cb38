/*
 * Builds the request for the share-folder list: a fixed path after the resource server, plus the
 * method code and the access token taken when the object is built.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;

/**
 * 
 * 此类用于获得共享列表
 * 
 */
public class SharedRequest extends HttpOpenApiRequest {
	
	private Context context;
	
	//接口地址
	private static String REQUEST_URL = "api/v1/sharefolders/list";
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Android Context
	 */
	public SharedRequest(Context context) {
		this.context = context;
		this.param = null;
		initMethod();
		initToken();
	}
	
	@Override
	protected void initParser() {
		// No parser is installed, so this class does not convert the reply itself.
		parser = null;
	}

	@Override
	protected void initToken() {

		setToken(ServiceContainer.getInstance().getAppStateService()
				.getAccessToken());
	}

	@Override
	protected void initMethod() {

		setRequsetMethod(1);
	}

	@Override
	public String getRequestURL() {
		// The result is the resource server string followed by "api/v1/sharefolders/list", with no
		// query parameters.
		return ServiceContainer.getInstance().getAppStateService()
				.getResourceServer(context) + REQUEST_URL;
	}
}
