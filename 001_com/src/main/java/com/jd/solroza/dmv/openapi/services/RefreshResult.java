/*
 * Token refresh response with a new access token, refresh token and resource server, or an error
 * and its description. All five are strings with setters only, so nothing here reads them back.
 */
package com.jd.solroza.dmv.openapi.services;

import com.jd.solroza.services.http.HttpResult;

/**
 * 刷新token的结果
 */
public class RefreshResult extends HttpResult {

	private String access_token;
	private String refresh_token;
	private String resource_server;
	private String error;
	private String error_description;

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public void setResource_server(String resource_server) {
		this.resource_server = resource_server;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setError_description(String error_description) {
		this.error_description = error_description;
	}
}
