/*
 * Turns a token-endpoint JSON reply into a RefreshResult that holds either new tokens or an error,
 * and reports that there is no XML or code result.
 */
package com.jd.solroza.dmv.openapi.services;

import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import org.json.JSONObject;

public class RefreshResultParser extends HttpResultParser {

	@Override
	public boolean hasXMLResult() {
		return false;
	}

	@Override
	public boolean hasCodeResult() {
		return false;
	}

	@Override
	public HttpResult parseCodeResult(String code) {
		return null;
	}

	@Override
	public HttpResult parseJSONResult(JSONObject result) {
		RefreshResult results = new RefreshResult();
		try {
			// A reply with access_token must also carry refresh_token and resource_server, or
			// getString throws and null is returned. An error reply likewise needs
			// error_description. A reply with neither key also yields null.
			if (result.has("access_token")) {
				results.setAccess_token(result.getString("access_token"));
				results.setRefresh_token(result.getString("refresh_token"));
				results.setResource_server(result.getString("resource_server"));
			} else if (result.has("error")) {
				results.setError(result.getString("error"));
				results.setError_description(result.getString("error_description"));
			} else {
				results = null;
			}
		} catch (Exception e) {
			results = null;
		}
		return results;
	}

}
