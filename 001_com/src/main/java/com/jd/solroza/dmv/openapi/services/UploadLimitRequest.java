/*
 * Fetches the user's upload limits from a fixed path and maps the JSON reply onto an
 * UploadLimitInfo. The constructor fixes method code 1 and the access token current at creation.
 * The URL depends only on the resource server for the given context.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.dmv.beans.UploadLimitInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;
import com.jd.util.LogSolroZa;

import org.json.JSONObject;

public class UploadLimitRequest extends HttpOpenApiRequest {

	private static final String TAG = "UploadLimitRequest";
	private Context context;
	private static String REQUEST_URL = "api/v1/user/system/filelimit";

	public UploadLimitRequest(Context context) {
		this.context = context;
		initMethod();
		initToken();
	}

	@Override
	protected void initParser() {
		parser = new UploadLimitParser();
	}

	class UploadLimitParser extends HttpResultParser {
		@Override
		public HttpResult parseJSONResult(JSONObject result) {

			// This placeholder instance is replaced by Gson's result. Fields whose types don't
			// match make Gson throw, and that exception is not caught here.
			HttpResult res = new UploadLimitInfo();
			Gson gson = new Gson();
			res = gson.fromJson(result.toString(), UploadLimitInfo.class);
			return res;
		}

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
		// The address is the resource server string followed by "api/v1/user/system/filelimit",
		// and it is logged before being returned.
		StringBuilder sb = new StringBuilder(ServiceContainer.getInstance()
				.getAppStateService().getResourceServer(context));
		sb.append(REQUEST_URL);
		String tmp = sb.toString();
		LogSolroZa.e(TAG, tmp);
		return tmp;
	}
}
