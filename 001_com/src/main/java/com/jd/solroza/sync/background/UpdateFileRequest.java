/*
 * Describes a GET to the resource server's file-changes path, carrying the stored access token.
 * Its JSON array reply is turned into an UpdateFileResult that flags whether changes exist and
 * lists them as FileInfo objects.
 */
package com.jd.solroza.sync.background;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateFileRequest extends HttpOpenApiRequest {

	private static String REQUEST_URL = "api/v1/files/changes";
	private Context context;

	public UpdateFileRequest(UpdateFileParameter param, Context context) {
		this.param = param;
		this.context = context;
		initMethod();
		initToken();
	}

	@Override
	protected void initParser() {
		parser = new UpdateFileParser();

	}

	@Override
	public String getRequestURL() {
		return ServiceContainer.getInstance().getAppStateService()
				.getResourceServer(context)
				+ REQUEST_URL;
	}

	@Override
	protected void initToken() {
		this.setToken(ServiceContainer.getInstance().getAppStateService()
				.getAccessToken());

	}

	@Override
	protected void initMethod() {
		// 1: GET
		this.setRequsetMethod(1);
	}

	/**
	 * An empty array gives value "0" and no list. Otherwise the value is "1" and each element is
	 * mapped to FileInfo by Gson. An exception during mapping leaves value "1" with no list set,
	 * because setFileList runs only after the loop finishes.
	 */
	class UpdateFileParser extends HttpResultParser {

		@Override
		public HttpResult parseJSONArrayResult(JSONArray jsonArray) {
			HttpResult result = new UpdateFileResult();
			try {
				if(jsonArray.length() == 0) {
					((UpdateFileResult) result).setValue("0");
				} else {
					((UpdateFileResult) result).setValue("1");
					
					Gson gson = new Gson();
					ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
					for(int i=0;i<jsonArray.length();i++) {
						JSONObject o = jsonArray.getJSONObject(i);
						FileInfo fileInfo = gson.fromJson(o.toString(), FileInfo.class);
						fileList.add(fileInfo);
					}
					((UpdateFileResult) result).setFileList(fileList);
				}
			} catch(Exception e) {
				
			}
			return result;
		}
		
	}
	
}
