/*
 * Describes the request that posts AddSvgParameters to ajaxMakeImageSvg.do, with a parser that
 * turns error codes into DMVException and a code-only reply into an AddSvgResult. Unlike the
 * addTank.do request, the URL is assembled from the configured scheme and a bare host.
 */
package com.jd.solroza.dmv.services;

import com.jd.solroza.AppConfig;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.services.http.HttpRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

public class AddImageSvgRequest extends HttpRequest {
	private final static  String REQUEST_URL ="ajaxMakeImageSvg.do";
	public AddImageSvgRequest(String serverName, AddSvgParameters param) {
		this.param = param;
		this.serverName = serverName;
	}

	@Override
	protected void initParser() {
		parser = new AddImageSvgResult();
	}

	@Override
	public String getRequestURL() {
		StringBuffer sb = new StringBuffer();
		// serverName is a bare host here, so "host" becomes HTTP_SCHEME followed by
		// "host/ajaxMakeImageSvg.do".
		sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/").append(REQUEST_URL);
		return sb.toString();
	}
	
	public class AddImageSvgResult extends HttpResultParser {
		@Override
		public SolrozaException parseExceptions(int code) {
			return new DMVException(code);
		}
		@Override
		public HttpResult parseCodeResult(String code) {
			AddSvgResult addSvgResult=new AddSvgResult();
			addSvgResult.setCode(code);
			return addSvgResult;
		}
		@Override
		public boolean hasCodeResult() {
			return true;
		}
	}
}
