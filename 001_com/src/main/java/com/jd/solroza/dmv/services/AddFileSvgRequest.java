/*
 * Builds the HTTP request for addTank.do on a caller-supplied server, carrying an AddSvgParameters
 * payload. The HttpRequest base calls initParser to install the nested parser, which maps error
 * codes to DMVException and wraps a plain code reply in an AddSvgResult.
 */
package com.jd.solroza.dmv.services;

import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.services.http.HttpRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

public class AddFileSvgRequest extends HttpRequest {

	private final static  String REQUEST_URL ="addTank.do";

	public AddFileSvgRequest(String serverName,AddSvgParameters param) {
		this.param = param;
		this.serverName = serverName;
	}
	@Override
	protected void initParser() {
		parser = new AddFileSvgResult();
	}
	@Override
	public String getRequestURL() {
		StringBuffer sb = new StringBuffer();
		sb.append(serverName).append(REQUEST_URL);
		return sb.toString();
	}
	
	public class AddFileSvgResult extends HttpResultParser {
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
