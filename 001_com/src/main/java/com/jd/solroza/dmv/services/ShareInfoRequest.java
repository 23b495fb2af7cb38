/*
 * Sends ShareInfoParameters to protect/sendTo.do and turns the JSON reply into a ShareInfo holding
 * a first name, a result flag and one string map per shared document. Error codes become
 * DMVException through the nested parser.
 */
package com.jd.solroza.dmv.services;

import com.jd.solroza.AppConfig;
import com.jd.solroza.dmv.beans.ShareInfo;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.services.http.HttpRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareInfoRequest extends HttpRequest {
	
	private final static  String REQUEST_URL ="protect/sendTo.do";
	public ShareInfoRequest(String serverName, ShareInfoParameters param) {
		this.param = param;
		this.serverName = serverName;
	}

	@Override
	protected void initParser() {
		parser = new FetchResultParser();
	}

	@Override
	public String getRequestURL() {
		StringBuffer sb = new StringBuffer();
		sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/")
				.append(REQUEST_URL);
		return sb.toString();
	}

	public class FetchResultParser extends HttpResultParser {

		public SolrozaException parseExceptions(int code) {
			return new DMVException(code);
		}

		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			ShareInfo info = new ShareInfo();
			// Any exception ends parsing, but info is still returned with whatever was already
			// set: if "result" is missing, firstName is kept and no docs are read.
			try{
				info.setFirstName(result.getString("firstName"));
				info.setResult(result.getBoolean("result"));
				JSONArray array = result.getJSONArray("docs");
				// Each array entry must carry all four keys; if the third lacks docUrl, the first
				// two docs stay in the list and the rest are dropped.
				for(int i=0; i<array.length(); i++){
					JSONObject obj = array.getJSONObject(i);
					Map<String, String> doc = new HashMap<String, String>();
					doc.put("docId", obj.getString("docId"));
					doc.put("docName", obj.getString("docName"));
					doc.put("docUrlLong", obj.getString("docUrlLong"));
					doc.put("docUrl", obj.getString("docUrl"));
					info.getDocs().add(doc);
				}
			}catch(Exception e){
			}
			return info;
		}
	}

}
