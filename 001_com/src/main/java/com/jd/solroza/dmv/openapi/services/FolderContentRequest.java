/*
 * Lists the items of one folder. The folder id comes from the FolderContentParameter, and the
 * reply's entries array is split by each entry's type field. Entries whose type is "folder" become
 * FolderInfo; every other entry becomes FileInfo. Both lists are stored on one
 * FolderContentResult.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 获取文件夹内容
 */
public class FolderContentRequest extends HttpOpenApiRequest {

	private static String REQUEST_URL = "api/v1/folders";

	private Context context;

	public FolderContentRequest(FolderContentParameter param, Context context) {
		this.param = param;
		this.context = context;
		initMethod();
		initToken();
	}

	@Override
	protected void initParser() {
		parser = new FolderContentParser();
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
		// The cast needs param to be a FolderContentParameter, which the constructor guarantees.
		// For example, folder d1 gives api/v1/folders/d1/items.
		return ServiceContainer.getInstance().getAppStateService().getResourceServer(context) + REQUEST_URL
				+ "/"+ ((FolderContentParameter) param).getFolderId()+"/items";
	}

	class FolderContentParser extends HttpResultParser {

		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			HttpResult folderContent = new FolderContentResult();
			try {
				folderContent = new FolderContentResult();
				JSONArray array = result.getJSONArray("entries");
				Gson gson = new Gson();

				ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
				ArrayList<FolderInfo> folderList = new ArrayList<FolderInfo>();

				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);

					// An entry without a type field throws and ends the parse. Any value other
					// than "folder", including a missing kind string match, is treated as a file.
					if (object.get("type").equals("folder")) {
						FolderInfo info = gson.fromJson(object.toString(),
								FolderInfo.class);
						
						folderList.add(info);
					} else {
						FileInfo info = gson.fromJson(object.toString(),
								FileInfo.class);
						
						fileList.add(info);
					}
				}
				((FolderContentResult) folderContent).setFileList(fileList);
				((FolderContentResult) folderContent).setFolderList(folderList);
				return folderContent;
			} catch (Exception e) {

			}
			// On any exception the result created before the try is returned with neither list
			// set, so this parser never returns null.
			return folderContent;
		}
	}
}
