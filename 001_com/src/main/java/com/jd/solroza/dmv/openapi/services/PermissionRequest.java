/*
 * Fetches permission information for a folder id and parses the JSON reply into PermissionInfo.
 * The constructor sets request method 1 and the access token. The URL joins the resource server
 * for the given context, a fixed user path and the folder id.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.dmv.beans.PermissionInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;
import com.jd.util.LogSolroZa;

import org.json.JSONObject;

public class PermissionRequest extends HttpOpenApiRequest {
	private static String REQUEST_URL = "api/v1/user/";
	private static final String TAG = "PermissionRequest";
	private Context context;
	private String folderId;

	public PermissionRequest(Context context, String folderId) {
		this.context = context;
		this.folderId = folderId;
		initMethod();
		initToken();
	}

	@Override
	protected void initParser() {
		parser = new PermissionParser();

	}

	@Override
	protected void initToken() {
		setToken(ServiceContainer.getInstance().getAppStateService().getAccessToken());

	}

	@Override
	protected void initMethod() {
		setRequsetMethod(1);

	}

	@Override
	public String getRequestURL() {
		StringBuilder sb = new StringBuilder(ServiceContainer.getInstance().getAppStateService().getResourceServer(context));
		sb.append(REQUEST_URL);
		// Example: folder id 9 gives <server>api/v1/user/9/permission/, with the trailing slash
		// kept.
		sb.append(folderId);
		sb.append("/permission/");
		String urlString = sb.toString();
		// Every URL built here is also written to the error log under the PermissionRequest tag.
		LogSolroZa.e(TAG, urlString);

		return urlString;

	}

	class PermissionParser extends HttpResultParser {

		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			// There is no try block here, so a reply that Gson cannot map onto PermissionInfo
			// throws out of the parser rather than yielding null.
			Gson gson = new Gson();
			PermissionInfo permissionInfo = gson.fromJson(result.toString(), PermissionInfo.class);
			return permissionInfo;
		}

	}

}
