/*
 * Asks the resource server whether a document may be printed, sending CheckPrintDocParameters to
 * protect/printdocCheck.do. The server address is looked up from the app state service when the
 * request is built, and the nested parser reads the JSON "success" flag into a SuccessResult.
 */
package com.jd.solroza.dmv.services;

import android.content.Context;

import com.jd.solroza.dmv.beans.SuccessResult;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.services.http.HttpRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPrintDocRequest extends HttpRequest {
	
	private final static  String REQUEST_URL ="protect/printdocCheck.do";
	
	public CheckPrintDocRequest(Context context, CheckPrintDocParameters param) {
		this.param = param;
		// Resolved once here, so a later change to the resource server is not seen by this
		// request.
		this.serverName = ServiceContainer.getInstance().getAppStateService().getResourceServer(context);
	}
	
	@Override
	protected void initParser() {
		parser = new FetchResultParser();
	}

	@Override
	public String getRequestURL() {
		StringBuffer sb = new StringBuffer();
		sb.append(serverName).append(REQUEST_URL);
		return sb.toString();
	}


	public class FetchResultParser extends HttpResultParser {

		public SolrozaException parseExceptions(int code) {
			return new DMVException(code);
		}
		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			SuccessResult success = new SuccessResult();
			try {
				// Only 1 counts as success; 0, 2 or -1 all give false. If the key is missing or
				// not an int, the exception is swallowed and the result returns without setSuccess
				// being called.
				int flag = result.getInt("success");
				if (flag == 1) {
					success.setSuccess(true);
				}else {
					success.setSuccess(false);
				}
			} catch (JSONException e) {
			}
			return success;
		}
	}

}
