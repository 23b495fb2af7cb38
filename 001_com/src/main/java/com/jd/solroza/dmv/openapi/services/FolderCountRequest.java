/*
 * OpenAPI request for a folder's counts: the constructor sets method code 1 and the access token
 * current at that moment, the URL is built on each call, and the parser maps the JSON to
 * FolderCountResult with Gson.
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
 * 文件夹中的文件数与子文件夹数
 */
public class FolderCountRequest extends HttpOpenApiRequest {

	private static final String REQUEST_URL = "api/v1/folders/";
	private Context context;
	private String folderId;

	public FolderCountRequest(Context context, String folderId) {
		this.context = context;
		this.folderId = folderId;
		initMethod();
		initToken();
	}

	@Override
	public String getRequestURL() {
		// With server base S and folder 42 the URL is S + "api/v1/folders/42/count"; no slash is
		// added after S, and a null folderId becomes the text null.
		return ServiceContainer.getInstance().getAppStateService().getResourceServer(context)
				+ REQUEST_URL + folderId + "/count";
	}

	@Override
	protected void initParser() {
		parser = new FolderCountParser();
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

	class FolderCountParser extends HttpResultParser {
		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			return new Gson().fromJson(result.toString(), FolderCountResult.class);
		}
	}
}
