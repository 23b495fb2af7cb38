/*
 * Asks the server to make a file's given version the current one and reports whether that
 * succeeded. The constructor keeps the FileInfo and fixes the method code and the token.
 * getRequestURL reads the id, the version and the parent id from that bean. SwapFileVersionParser
 * turns the reply's "success" field into a SwapFileVersionResult.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import org.json.JSONObject;

public class SwapFileVersionRequest extends HttpOpenApiRequest {

	private FileInfo info;
	private Context context;
	private final static String REQUEST_URL = "api/v1/files/versions/";

	/**
	 * 把历史版本设置为当前版本
	 * 
	 * @param context
	 * @param info
	 */
	public SwapFileVersionRequest(Context context, FileInfo info) {
		super();
		this.context = context;
		this.info = info;
		initMethod();
		initToken();
	}

	@Override
	protected void initParser() {
		parser = new SwapFileVersionParser();
	}

	class SwapFileVersionParser extends HttpResultParser {

		@Override
		public HttpResult parseJSONResult(JSONObject result) {

			HttpResult res = new SwapFileVersionResult();

			try {
				// A missing or non-boolean "success" throws, and the catch returns null instead of
				// a result with success false.
				Boolean flag = result.getBoolean("success");
				((SwapFileVersionResult) res).setSuccess(flag);
			} catch (Exception e) {
				res = null;
			}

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
		StringBuilder urlBuffer = new StringBuilder();
		urlBuffer.append(ServiceContainer.getInstance().getAppStateService()
				.getResourceServer(context));
		urlBuffer.append(REQUEST_URL);

		// For file 9 at version 3 with parent 5, the address ends with
		// "api/v1/files/versions/9/3/swap?parentId=5&clienttype=android".
		urlBuffer.append(info.getId()).append("/").append(info.getVersion())
				.append("/swap");
		// info.getParent() must be non-null here, or building the URL fails.
		urlBuffer.append("?parentId=").append(info.getParent().getId());
		urlBuffer.append("&clienttype=").append("android");

		return urlBuffer.toString();
	}
}
