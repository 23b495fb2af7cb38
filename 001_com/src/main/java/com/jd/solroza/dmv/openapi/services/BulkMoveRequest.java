/*
 * Builds one request that moves a batch of files or folders from a source folder to a destination
 * folder, and reads the reply as a list of FileInfo entries. The constructor keeps the sources and
 * ids, then sets the method code and the token taken from the app state service. The URL carries
 * the source ids as one comma-joined list. The nested parser handles a reply object with an
 * entries array as well as a plain array. If the JSON is malformed, the parser gives null.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.dmv.beans.FileFather;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulkMoveRequest extends HttpOpenApiRequest {

	private Context context;
	private List<FileFather> srcs;
	private String srcFolderId;
	private String destFolderId;
	/**
	 * True sends the batch to the folders move path and false to the files move path; one flag
	 * covers every source.
	 */
	private boolean type;
	
	private final String REQUEST_URL_FOLDER = "api/v1/folders/move";
	private final String REQUEST_URL_FILE = "api/v1/files/move";
	public BulkMoveRequest(Context context,List<FileFather> srcs,
			String srcFolderId, String destFolderId,boolean type) {
		this.context = context;
		this.srcs = srcs;
		this.srcFolderId = srcFolderId;
		this.destFolderId = destFolderId;
		this.type = type;

		initMethod();
		initToken();
	}
	
	@Override
	protected void initMethod() {
		setRequsetMethod(2);
	}

	@Override
	protected void initParser() {
		parser = new MoveParser();
	}

	@Override
	protected void initToken() {
		setToken(ServiceContainer.getInstance().getAppStateService()
				.getAccessToken());
	}
	
	@Override
	public String getRequestURL() {
		StringBuffer sb = new StringBuffer();
		sb.append(ServiceContainer.getInstance().getAppStateService()
                .getResourceServer(context));
		if(type) {
			sb.append(REQUEST_URL_FOLDER);
		} else {
			sb.append(REQUEST_URL_FILE);
		}
		sb.append("?srcFolderId=").append(srcFolderId);
		sb.append("&destFolderId=").append(destFolderId);
		// Duplicate names are always sent as ondup=rename; this class has no way to change that.
		sb.append("&ondup=rename");
		sb.append("&srcFileIds=");
		// A comma goes after every id and the final one is deleted, so ids x, y and z become
		// srcFileIds=x,y,z.
		for(FileFather ff:srcs) {
			sb.append(ff.getId()).append(",");
		}
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}

	/**
	 * <p>
	 * 自定义转换类
	 */
	class MoveParser extends HttpResultParser {

		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			// Reads entries and converts each object to FileInfo with Gson, so folder entries also
			// come back as FileInfo.
			HttpResult folderContent = new FolderContentResult();

			try {
				JSONArray jsonArray = result.getJSONArray("entries");
				Gson gson = new Gson();

				ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);

					FileInfo info = gson.fromJson(object.toString(),
							FileInfo.class);
					fileList.add(info);
				}
				((FolderContentResult) folderContent).setFileList(fileList);
			} catch (JSONException e) {
				e.printStackTrace();
				// Any JSONException drops the list built so far, and null is returned.
				return null;
			}
			return folderContent;
		}

		@Override
		public HttpResult parseJSONArrayResult(JSONArray result) {
			// Handles a reply that is itself the array, with the same per-element FileInfo
			// conversion.
			HttpResult folderContent = new FolderContentResult();

			try {
				Gson gson = new Gson();

				ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();

				for (int i = 0; i < result.length(); i++) {
					JSONObject object = result.getJSONObject(i);

					FileInfo info = gson.fromJson(object.toString(),
							FileInfo.class);
					fileList.add(info);
				}
				((FolderContentResult) folderContent).setFileList(fileList);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return folderContent;
		}
	}
}
