/*
 * OpenAPI request that renames a file or folder: the constructor sets method code 2 and the access
 * token current at that moment, the new name goes as the name parameter, and the same isFolder
 * flag picks both the URL path and the type the response is parsed into.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 重命名文件或文件夹，返回改名后的文件或文件夹
 */
public class RenameRequest extends HttpOpenApiRequest {

	private static final String REQUEST_URL_FOLDER = "api/v1/folders/";
	private static final String REQUEST_URL_FILE = "api/v1/files/";
	private String id;
	private String name;
	private String parentId;
	private boolean isFolder;
	private Context context;

	public RenameRequest(String id, String name, String parentId, boolean isFolder, Context context) {
		this.id = id;
		this.name = name;
		this.parentId = parentId;
		this.isFolder = isFolder;
		this.context = context;
		initMethod();
		initToken();
	}

	@Override
	public String getRequestURL() {
		StringBuilder sb = new StringBuilder(ServiceContainer.getInstance()
				.getAppStateService().getResourceServer(context));
		// For folder 7 under parent 3 the URL is S + "api/v1/folders/7/rename?parentId=3"; a file
		// uses api/v1/files/ instead.
		sb.append(isFolder ? REQUEST_URL_FOLDER : REQUEST_URL_FILE);
		sb.append(id).append("/rename?parentId=").append(parentId);
		return sb.toString();
	}

	@Override
	public Hashtable<String, String> getParameters() {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		// Hashtable rejects null values, so a null name throws NullPointerException here.
		ht.put("name", name);
		return ht;
	}

	@Override
	protected void initParser() {
		parser = new RenameParser();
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

	class RenameParser extends HttpResultParser {
		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			Gson gson = new Gson();
			// Parsing as FolderInfo or FileInfo follows isFolder, so the result type matches the
			// renamed item.
			return isFolder ? gson.fromJson(result.toString(), FolderInfo.class)
					: gson.fromJson(result.toString(), FileInfo.class);
		}
	}
}
