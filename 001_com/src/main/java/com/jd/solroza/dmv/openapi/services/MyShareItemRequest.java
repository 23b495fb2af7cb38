package com.jd.solroza.dmv.openapi.services;

import android.content.Context;
import android.util.Log;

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
 * Lists one page of a personal folder's entries and marks every returned item as shared.
 */
public class MyShareItemRequest extends HttpOpenApiRequest{
	private static String REQUEST_URL = "api/v1/folders/personal/";
	private Context context;
	private String folderId;

	private int offset=0;
	private int limit=0;

	/**
	 * Reads folderInfo.getId() directly, so a null folderInfo throws NullPointerException here.
	 * param is null because paging lives in the URL query.
	 */
	public MyShareItemRequest(Context context, FolderInfo folderInfo, int offset,int limit) {
		this.context = context;
		param = null;
		this.limit=limit;
		folderId = folderInfo.getId();
		this.offset = offset;
		initMethod();
		initToken();
	}
	
	public MyShareItemRequest(Context context, String folderId, int offset,int limit) {
		this.context = context;
		param = null;
		this.limit=limit;
		this.folderId = folderId;
		this.offset = offset;
		initMethod();
		initToken();
	}

	@Override
	protected void initParser() {
		parser = new ShareItemParser();
	}

	@Override
	protected void initToken() {
		setToken(ServiceContainer.getInstance().getAppStateService().getAccessToken());
	}

	@Override
	protected void initMethod() {
		setRequsetMethod(1);
	}

	@Override
	public String getRequestURL() {
		// Example: folderId "f", limit 20, offset 40 gives
		// "<base>api/v1/folders/personal/f/items?limit=20&offset=40&returnType=total". A limit of
		// 0 is sent as is.
		StringBuilder sb = new StringBuilder(ServiceContainer.getInstance().getAppStateService().getResourceServer(context));
		sb.append(REQUEST_URL);
		sb.append(folderId);
		sb.append("/items?");
		sb.append("limit=");
		sb.append(limit);
		sb.append("&offset=");
		sb.append(offset);
		sb.append("&returnType=total");
		String url = sb.toString();
		Log.e("getRequestURL", "getRequestURL:"+url);
		return url;

	}

	class ShareItemParser extends HttpResultParser {

		@Override
		public HttpResult parseJSONResult(JSONObject json) {

			Log.e("ShareItemParser", ""+json.toString());
			FolderContentResult result = new FolderContentResult();
			try {
				result = new FolderContentResult();
			} catch (Exception e) {
				return null;
			}

			try {
				// A missing "entries" array, or any entry without "type", makes the whole parse
				// return null rather than a partial list.
				JSONArray array = json.getJSONArray("entries");
				Gson gson = new Gson();
				ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
				ArrayList<FolderInfo> folderList = new ArrayList<FolderInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					// Any type other than "folder" is treated as a file. Only folders also get
					// setShare(1). Order is kept within each list, but files and folders are
					// separated.
					if (object.get("type").equals("folder")) {
						FolderInfo folderInfo = gson.fromJson(object.toString(), FolderInfo.class);
						folderInfo.setShared(true);
						folderInfo.setShare(1);
						folderList.add(folderInfo);
					} else {
						FileInfo fileInfo = gson.fromJson(object.toString(), FileInfo.class);
						fileInfo.setShared(true);
						fileList.add(fileInfo);
					}
				}
				result.setFileList(fileList);
				result.setFolderList(folderList);

			} catch (Exception e) {
				return null;
			}
			return result;
		}

	}
	
}
