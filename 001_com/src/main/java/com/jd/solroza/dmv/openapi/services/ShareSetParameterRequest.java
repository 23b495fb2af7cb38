/*
 * Updates one share link's expiry and state by sending them to that link's own path, and parses
 * the reply as a ShareResult through the nested parser. The constructor fixes the id, expiry and
 * state, and sets the method and the token before anything is sent.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 设置分享链接的有效期与安全级别
 */
public class ShareSetParameterRequest extends HttpOpenApiRequest {

	private static final String REQUEST_URL = "api/v1/lnk/";
	private Context context;
	private String id;
	private String expireTime;
	private boolean state;

	public ShareSetParameterRequest(Context context, String id, String expireTime, boolean state) {
		this.context = context;
		this.id = id;
		this.expireTime = expireTime;
		this.state = state;
		initMethod();
		initToken();
	}

	@Override
	public String getRequestURL() {
		return ServiceContainer.getInstance().getAppStateService().getResourceServer(context)
				+ REQUEST_URL + id;
	}

	@Override
	public Hashtable<String, String> getParameters() {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		// expireTime is passed through as given and must be non-null for the Hashtable;
		// ShareResult documents "0" as never expiring.
		ht.put("expireTime", expireTime);
		// The boolean state is sent as "1" or "0", while ShareResult reads state back as an int.
		ht.put("state", state ? "1" : "0");
		return ht;
	}

	@Override
	protected void initParser() {
		parser = new ShareParser();
	}

	@Override
	protected void initToken() {
		setToken(ServiceContainer.getInstance().getAppStateService()
				.getAccessToken());
	}

	@Override
	protected void initMethod() {
		setRequsetMethod(2);
	}

	class ShareParser extends HttpResultParser {
		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			return new Gson().fromJson(result.toString(), ShareResult.class);
		}
	}
}
