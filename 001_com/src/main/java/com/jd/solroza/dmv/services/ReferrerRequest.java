/*
 * Sends ReferrerParameters to updateReferrer.do on the configured scheme and given host, and maps
 * the JSON reply onto a ReferrerResult through the inherited parseJSON. parseExceptions is not
 * overridden, so error codes go through the base parser's handling.
 */
package com.jd.solroza.dmv.services;

import com.jd.solroza.AppConfig;
import com.jd.solroza.services.http.HttpRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import org.json.JSONObject;

public class ReferrerRequest extends HttpRequest {
	
	private String url = "updateReferrer.do" ;
	public ReferrerRequest(String serverName,ReferrerParameters param) {
		this.param = param;
		this.serverName = serverName;
	}
	
	@Override
	protected void initParser() {
		parser = new ResultParser();
	}
	@Override
	public String getRequestURL() {
		StringBuffer sb = new StringBuffer();
		// For example, host "h" gives HTTP_SCHEME followed by "h/updateReferrer.do".
		sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/").append(url);
		return sb.toString();
	}
	public class ResultParser extends HttpResultParser{

		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			return (ReferrerResult) this.parseJSON(result, ReferrerResult.class);
		}
		
	}
	
}
