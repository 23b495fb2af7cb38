/*
 * Sends the download, password and preview switches for one share link, plus an optional password,
 * to that link's permission path, and parses the reply as a ShareResult. The constructor stores
 * the inputs and sets the method and the token. getRequestURL and getParameters read those fields
 * when the request is built.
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
 * 设置分享链接的下载、密码与预览权限
 */
public class SharePermissionRequest extends HttpOpenApiRequest {

	private static final String REQUEST_URL = "api/v1/lnk/";
	private Context context;
	private String shareLinkId;
	private boolean isDownload;
	private boolean isPassword;
	private boolean isPreview;
	private String randomKey;

	public SharePermissionRequest(Context context, String shareLinkId, boolean isDownload, boolean isPassword, boolean isPreview, String randomKey) {
		this.context = context;
		this.shareLinkId = shareLinkId;
		this.isDownload = isDownload;
		this.isPassword = isPassword;
		this.isPreview = isPreview;
		this.randomKey = randomKey;
		initMethod();
		initToken();
	}

	@Override
	public String getRequestURL() {
		// For the link id "abc", the path ends in "api/v1/lnk/abc/permission".
		return ServiceContainer.getInstance().getAppStateService().getResourceServer(context)
				+ REQUEST_URL + shareLinkId + "/permission";
	}

	@Override
	public Hashtable<String, String> getParameters() {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		// Booleans are sent as "1" or "0", which matches the 1/0 int fields that ShareResult reads
		// back.
		ht.put("isDownload", isDownload ? "1" : "0");
		ht.put("isPassword", isPassword ? "1" : "0");
		ht.put("isPreview", isPreview ? "1" : "0");
		// A null key leaves the password parameter out, since a Hashtable does not accept null
		// values.
		if (randomKey != null) {
			ht.put("password", randomKey);
		}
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
