/*
 * Four token-refresh fields with getters only; nothing in this class assigns them, so they read
 * null unless filled from outside.
 */
package com.jd.solroza.dmv.openapi.services;

/**
 * 刷新token的参数
 */
public class RefreshParameters {

	private String client_id;
	private String client_secret;
	private String refresh_token;
	private String grant_type;

	public String getClient_id() {
		return client_id;
	}

	public String getClient_secret() {
		return client_secret;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public String getGrant_type() {
		return grant_type;
	}
}
