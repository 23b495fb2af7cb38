/*
 * Exchanges a refresh token for new OAuth tokens. It sends the client credentials and the refresh
 * token as form parameters to the token endpoint on the resource server, and RefreshResultParser
 * reads the reply.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;

import java.io.File;
import java.util.Hashtable;

public class RefreshRequest extends HttpOpenApiRequest {
	private static String REQUEST_URL = "oauth/oauth/token";
	private Context context;

	/**
	 * The constructor stores only the parameters and the context. initToken is empty, so this
	 * class sets no access token.
	 */
	public RefreshRequest(RefreshParameters parameters, Context context) {
		param = parameters;
		this.context = context;
	}

	@Override
	public String getRequestURL() {
		return ServiceContainer.getInstance().getAppStateService().getResourceServer(context) + REQUEST_URL;
	}

	@Override
	protected void initParser() {
		parser = new RefreshResultParser();
	}

	@Override
	protected void initToken() {

	}

	@Override
	protected void initMethod() {
		setRequsetMethod(2);
	}

	@Override
	public File getUploadFile() {
		return null;
	}

	@Override
	public Hashtable<String, String> getParameters() {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("client_id", ((RefreshParameters) param).getClient_id());
		ht.put("client_secret", ((RefreshParameters) param).getClient_secret());
		ht.put("refresh_token", ((RefreshParameters) param).getRefresh_token());
		ht.put("grant_type", ((RefreshParameters) param).getGrant_type());
		return ht;
	}

}
