/*
 * Builds a request for one page of a folder's items and turns the JSON reply into a
 * FolderContentResult. Each constructor stores the folder id, the page window and the context,
 * then sets the method code and the access token. The token is therefore the one held when the
 * request is created. getRequestURL assembles the address from these fields, and SharedItemParser
 * splits the reply's "entries" array into a folder list and a file list, marking every item as
 * shared.
 */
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
 * 
 * 此类用于获得文件夹下的文件列表及文件夹列表，包括子文件夹
 * 
 */
public class SharedItemRequest extends HttpOpenApiRequest {

	private String folderId;
	private Context context;

	/**
	 * Appended directly after the resource server string, so that string must supply any trailing
	 * separator.
	 */
	private static String REQUEST_URL = "api/v1/sharefolders/ent/";
	private int offset = 0;
	private int limit = 0;

	/**
	 * info must be non-null, because its id is read here and only the id is kept.
	 */
	public SharedItemRequest(Context context,FolderInfo info,int offset,int limit) {
		this.context = context;
		this.param = null;
		folderId = info.getId();
		this.offset = offset;
		this.limit = limit;
		initMethod();
		initToken();
	}
	
	public SharedItemRequest(Context context,String folderId,int offset,int limit) {
		this.context = context;
		this.param = null;
		this.folderId = folderId;
		this.offset = offset;
		this.limit = limit;
		initMethod();
		initToken();
	}

	class SharedItemParser extends HttpResultParser {
		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			Log.e("SharedItemParser", "" + result.toString());
			FolderContentResult res = new FolderContentResult();
			try {
				res = new FolderContentResult();

				// A missing "entries" key throws and is caught below, so the result is null rather
				// than two empty lists.
				JSONArray contentArray = result.getJSONArray("entries");
				// 遍历结果集的Json数组
				Gson gson = new Gson();
				ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();
				ArrayList<FolderInfo> folderlist = new ArrayList<FolderInfo>();
				for (int i = 0; i < contentArray.length(); i++) {
					JSONObject tmp = contentArray.getJSONObject(i);

					// Any type other than "folder" goes to the file list, and an entry without
					// "type" throws and nulls the whole result. For example, entries of type
					// folder, file, folder give two folders and one file, each list kept in reply
					// order.
					if (tmp.get("type").equals("folder")) {
						FolderInfo info = gson.fromJson(tmp.toString(),
								FolderInfo.class);
						info.setShared(true);
						folderlist.add(info);
					} else {
						FileInfo info = gson.fromJson(tmp.toString(),
								FileInfo.class);
						info.setShared(true);
						filelist.add(info);
					}
				}

				res.setFileList(filelist);
				res.setFolderList(folderlist);
			} catch (Exception e) {
				// Items already parsed are discarded, so callers get either both lists or null.
				res = null;
			}
			return res;
		}
	}

	@Override
	protected void initParser() {
		parser = new SharedItemParser();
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
		// For folder 42, limit 20 and offset 0 this gives the server string followed by
		// "api/v1/sharefolders/ent/42/items?limit=20&offset=0&returnType=total".
		StringBuilder sb = new StringBuilder(ServiceContainer.getInstance()
				.getAppStateService().getResourceServer(context));
		sb.append(REQUEST_URL);
		sb.append(folderId);
		sb.append("/items?");
		sb.append("limit=");
		sb.append(limit);
		sb.append("&offset=");
		sb.append(offset);
		sb.append("&returnType=total");
		String url = sb.toString();
		Log.e("getRequestURL", "getRequestURL:" + url);
		return url;
	}
}
