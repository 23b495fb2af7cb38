/*
 * Request for the client/upgrade endpoint. The URL is built from the host and port saved in the
 * app state service, and the JSON response is mapped by Gson onto CheckUpgradeResult through the
 * nested parser.
 */
package com.jd.solroza.upgrade.check;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.AppConfig;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import org.json.JSONObject;

/**
 * 向服务器查询是否有新版本：{"code","file"}
 */
public class CheckUpgradeRequest extends HttpRequest {

	private static String REQUEST_URL = "client/upgrade";

	private Context context;

	public CheckUpgradeRequest(CheckUpgradeParameters param, Context context) {
		this.param = param;
		this.context = context;
	}

	@Override
	public String getRequestURL() {
		String url = ServiceContainer.getInstance().getAppStateService().getHttp_business(context);
		String port = ServiceContainer.getInstance().getAppStateService().getHttp_port(context);
		StringBuilder builder;
		// A host that already carries a scheme is used as is; otherwise AppConfig.HTTP_SCHEME is
		// put in front. For example, host h and port 8080 give the scheme, then
		// h:8080/client/upgrade.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			builder = new StringBuilder();
		} else {
			builder = new StringBuilder(AppConfig.HTTP_SCHEME);
		}
		builder.append(url).append(":").append(port).append("/").append(REQUEST_URL);
		return builder.toString();
	}

	@Override
	protected void initParser() {
		parser = new CheckUpgradeParser();
	}

	class CheckUpgradeParser extends HttpResultParser {
		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			// The JSONObject is turned back into a string for Gson. Fields missing from the JSON
			// keep their defaults, so a response without code reads as 0.
			return new Gson().fromJson(result.toString(), CheckUpgradeResult.class);
		}
	}
}
