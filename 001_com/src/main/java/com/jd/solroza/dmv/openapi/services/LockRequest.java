/*
 * OpenAPI request that locks a file: the constructor sets method code 2 and the current access
 * token, getRequestURL builds and logs the URL, and the parser maps the response JSON to FileInfo
 * with Gson.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;
import com.jd.util.LogSolroZa;

import org.json.JSONObject;

/**
 * 文件加锁
 */
public class LockRequest extends HttpOpenApiRequest {

	private static final String TAG = "LockRequest";
	private String fileId;// 文件ID
	private String folderId;// 文件夹ID
	private Context context;
	private static String REQUEST_URL = "api/v1/files/";

	/**
	 * The constructor takes the folder id before the file id, unlike the URL, which puts the file
	 * id first.
	 */
	public LockRequest(Context context, String folderId, String fileId) {
		this.context = context;
		this.folderId = folderId;
		this.fileId = fileId;
		initMethod();
		initToken();
	}

	@Override
	protected void initParser() {
		parser = new LockParser();
	}

	class LockParser extends HttpResultParser {
		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			return new Gson().fromJson(result.toString(), FileInfo.class);
		}
	}

	@Override
	protected void initToken() {
		setToken(ServiceContainer.getInstance().getAppStateService()
				.getAccessToken());
	}

	@Override
	protected void initMethod() {
		setRequsetMethod(2);
	}

	@Override
	public String getRequestURL() {
		StringBuilder sb = new StringBuilder(ServiceContainer.getInstance()
				.getAppStateService().getResourceServer(context));
		sb.append(REQUEST_URL);
		sb.append(fileId);
		// With base S, file 9 and folder 3 the URL is S + "api/v1/files/9/lock?parentId=3"; ids
		// are appended unencoded, so they must already be URL-safe.
		sb.append("/").append("lock").append("?parentId=");
		sb.append(folderId);
		String tmp = sb.toString();
		LogSolroZa.e(TAG, tmp);
		return tmp;
	}
}
