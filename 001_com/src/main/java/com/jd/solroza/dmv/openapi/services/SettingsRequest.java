/*
 * Builds the authenticated request for the current user's state and space. The URL joins the
 * resource server with a fixed path, and the constructor sets the method and the token. The nested
 * parser turns the JSON reply into a SettingsResult with Gson.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import org.json.JSONObject;

/**
 * 获取当前用户的信息(状态与空间)
 */
public class SettingsRequest extends HttpOpenApiRequest {

	private static final String REQUEST_URL = "api/v1/user";
	private Context context;

	public SettingsRequest(SettingsParameter param, Context context) {
		this.param = param;
		this.context = context;
		initMethod();
		initToken();
	}

	@Override
	public String getRequestURL() {
		// The server address is resolved on each call, so a changed resource server takes effect
		// on the next request.
		return ServiceContainer.getInstance().getAppStateService().getResourceServer(context) + REQUEST_URL;
	}

	@Override
	protected void initParser() {
		parser = new SettingsParser();
	}

	@Override
	protected void initToken() {
		setToken(ServiceContainer.getInstance().getAppStateService()
				.getAccessToken());
	}

	@Override
	protected void initMethod() {
		// Method code 1 is used only by this request in these files; the share requests use 2.
		setRequsetMethod(1);
	}

	class SettingsParser extends HttpResultParser {
		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			return new Gson().fromJson(result.toString(), SettingsResult.class);
		}
	}
}
