/*
 * Restores a file or folder into a parent folder through the open API and parses the returned
 * item. The constructor sets method 2 and the access token. isFolder picks both the path prefix in
 * getRequestURL and the class RecoverParser deserializes into, so the two cannot disagree.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.dmv.beans.FileFather;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import org.json.JSONObject;

public class RecoverRequest extends HttpOpenApiRequest {
	private static String REQUEST_URL_FOLDER = "api/v1/folders";
	private static String REQUEST_URL_FILE = "api/v1/files";
	private Context context;
	private String id;
	private String parentId;
	private boolean isFolder;

	public RecoverRequest(String id, String parentId, boolean isFolder, Context context) {
		this.context = context;
		this.id = id;
		this.parentId = parentId;
		this.isFolder = isFolder;
		initMethod();
		initToken();
	}

	@Override
	protected void initParser() {
		parser = new RecoverParser();
	}

	@Override
	protected void initToken() {
		setToken(ServiceContainer.getInstance().getAppStateService().getAccessToken());
	}

	@Override
	protected void initMethod() {
		setRequsetMethod(2);
	}

	@Override
	public String getRequestURL() {
		StringBuffer sb = new StringBuffer();
		sb.append(ServiceContainer.getInstance().getAppStateService().getResourceServer(context));
		sb.append(isFolder ? REQUEST_URL_FOLDER : REQUEST_URL_FILE);
		// The prefix constants have no trailing slash, so one is added here. Example: folder id 3
		// with parent 8 gives <server>api/v1/folders/3/recover?parentId=8.
		sb.append("/").append(id).append("/recover");
		sb.append("?parentId=").append(parentId);
		return sb.toString();
	}

	class RecoverParser extends HttpResultParser {

		@Override
		public HttpResult parseJSONResult(JSONObject result) {

			// A mapping failure is swallowed, so the caller gets null. On success it gets
			// FolderInfo or FileInfo, typed as FileFather.
			FileFather father = null;
			try {
				Gson gson = new Gson();
				if (isFolder) {
					father = gson.fromJson(result.toString(), FolderInfo.class);
				} else {
					father = gson.fromJson(result.toString(), FileInfo.class);
				}
			} catch (Exception e) {
			}
			return father;
		}

	}
}
