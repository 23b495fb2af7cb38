/*
 * Moves a file or folder to the recycle bin through the open API with request method 4, and parses
 * the reply. The constructor sets the method and the access token. getRequestURL picks the folder
 * or file path from isFolder, and initParser hands the same flag to RecycleParser. RecycleParser
 * also maps code replies to ErrorResult and open-API errors to SolrozaOpenAPIException.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaOpenAPIException;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import org.json.JSONObject;

/*
 * 文件(夹)移动到回收站
 */
public class RecycleRequest extends HttpOpenApiRequest {
	private static String REQUEST_URL_FILE = "api/v1/files";
	private static String REQUEST_URL_FOLDER = "api/v1/folders";

	private Context context;
	private String id;
	private String parentId;
	private boolean isFolder;

	public RecycleRequest(String id, boolean isFolder, String parentId, Context context) {
		this.context = context;
		this.id = id;
		this.isFolder = isFolder;
		this.parentId = parentId;

		initMethod();
		initToken();
	}

	@Override
	protected void initParser() {
		parser = new RecycleParser(isFolder);
	}

	@Override
	protected void initToken() {
		setToken(ServiceContainer.getInstance().getAppStateService().getAccessToken());
	}

	@Override
	protected void initMethod() {
		setRequsetMethod(4);
	}

	@Override
	public String getRequestURL() {
		StringBuffer sb = new StringBuffer();
		sb.append(ServiceContainer.getInstance().getAppStateService().getResourceServer(context));
		sb.append(isFolder ? REQUEST_URL_FOLDER : REQUEST_URL_FILE);
		// Example: file id 12 in parent 4 gives <server>api/v1/files/12/recycle?parentId=4.
		sb.append("/").append(id).append("/recycle");
		sb.append("?parentId=").append(parentId);
		return sb.toString();
	}

	class RecycleParser extends HttpResultParser {

		/**
		 * The parser keeps its own copy of the flag, taken when initParser runs.
		 */
		private boolean isFolder;

		public RecycleParser(boolean isFolder) {
			this.isFolder = isFolder;
		}

		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			Gson gson = new Gson();
			// There is no catch here, so a Gson mapping failure propagates out of the parser
			// instead of producing null.
			return isFolder ? gson.fromJson(result.toString(), FolderInfo.class) : gson.fromJson(result.toString(),
					FileInfo.class);
		}

		@Override
		public HttpResult parseCodeResult(String code) {
			Gson gson = new Gson();
			// A code reply is read as JSON and mapped onto ErrorResult.
			return gson.fromJson(code.toString(), ErrorResult.class);
		}

		@Override
		public SolrozaOpenAPIException parseOpenAPIException(JSONObject result, Class m) {
			// The class the caller passes is ignored; the superclass always gets
			// SolrozaOpenAPIException.class.
			return super.parseOpenAPIException(result, SolrozaOpenAPIException.class);
		}
	}

}
