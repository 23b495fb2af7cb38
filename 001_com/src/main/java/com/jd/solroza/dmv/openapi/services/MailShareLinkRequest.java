/*
 * Builds an authenticated open-API request that sends a share-link message to receivers, and turns
 * the JSON reply into a ShareResult. The constructor sets the request method and the access token
 * at once, and the parser from initParser reads the response.
 */
package com.jd.solroza.dmv.openapi.services;

import com.google.gson.Gson;
import com.jd.solroza.SolrozaApplication;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import java.util.Hashtable;

import org.json.JSONObject;

public class MailShareLinkRequest extends HttpOpenApiRequest{
	private static String REQUEST_URL = "api/v1/lnk/sendTo";
	private String receivers;
	private String message;
	
	/**
	 * Receivers are kept as one string and sent under the single key receivers[].
	 */
	public MailShareLinkRequest(String receivers,String message) {
		this.receivers = receivers;
		this.message = message;
		initMethod();
		initToken();
	}

	
	protected void initParser() {
		parser = new MailShareLinkParser();
	}

	@Override
	public String getRequestURL() {
		// The server base comes from the application-wide context, so this request takes no
		// Context argument.
		return ServiceContainer.getInstance().getAppStateService().getResourceServer(SolrozaApplication.getContext())
				+ REQUEST_URL;
	}
	
	public Hashtable<String, String> getParameters() {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("receivers[]", receivers);
		ht.put("message", message);
		return ht;
	}

	@Override
	protected void initToken() {
		setToken(ServiceContainer.getInstance().getAppStateService().getAccessToken());
	}


	@Override
	protected void initMethod() {
		setRequsetMethod(2);
	}

	
	class MailShareLinkParser extends HttpResultParser {


		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			ShareResult shareResult = null;
			try {
				Gson gson = new Gson();
				shareResult = gson.fromJson(result.toString(), ShareResult.class);
			} catch (Exception e) {
			}
			return shareResult;

		}
	}

}
