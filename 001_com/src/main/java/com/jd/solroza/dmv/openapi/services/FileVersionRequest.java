/*
 * Lists the versions of one file. The URL takes the file id and its parent's id, and the parser
 * turns the reply array into FileInfo entries that all get the original file's parent. The
 * result's value is "0" for an empty array and "1" otherwise. A non-null sharedID marks every
 * parsed entry as shared.
 */
package com.jd.solroza.dmv.openapi.services;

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

/**
 * <P>
 * 获取版本列表
 */
public class FileVersionRequest extends HttpOpenApiRequest {

	private Context context;
	private FileInfo info;
	private final static String REQUEST_URL = "api/v1/files/versions/";
	/**
	 * Only compared with null; the two-argument constructor leaves it null, so versions are not
	 * marked shared.
	 */
	private String sharedID;

	public FileVersionRequest(Context context, FileInfo info,String sharedID) {
		this.context = context;
		this.info = info;
		this.sharedID = sharedID;
		initMethod();
		initToken();
	}
	
	public FileVersionRequest(Context context, FileInfo info) {
		this.context = context;
		this.info = info;
		this.sharedID = null;
		initMethod();
		initToken();
	}

	@Override
	protected void initParser() {
		parser = new FileVersionParser();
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
		StringBuilder sb = new StringBuilder();
		sb.append(ServiceContainer.getInstance().getAppStateService()
                .getResourceServer(context));
		sb.append(REQUEST_URL);
		sb.append(info.getId()).append("/list");
		sb.append("?parentId=");
		// info must have a parent, because that parent's id fills parentId. For example, file f1
		// in folder p1 gives api/v1/files/versions/f1/list?parentId=p1&clienttype=android.
		sb.append(info.getParent().getId());
		sb.append("&clienttype=android");
		return sb.toString();
	}
	
	class FileVersionParser extends HttpResultParser {

		@Override
		public HttpResult parseJSONArrayResult(JSONArray result) {
			FileVersionResult versionResult = new FileVersionResult();
			try {
				if(result.length() == 0) {
					versionResult.setValue("0");
				} else {
					versionResult.setValue("1");
					Gson gson = new Gson();
					ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
					for (int i = 0; i < result.length(); i++) {
						JSONObject object = result.getJSONObject(i);
						
						FileInfo _info = gson.fromJson(object.toString(), FileInfo.class);
						if(sharedID != null) {
							_info.setShared(true);
						}
						// Each version gets the requested file's parent object, replacing whatever
						// Gson read for that field.
						if(_info != null) _info.setParent(info.getParent());
						fileList.add(_info);
						
					}
					versionResult.setFileList(fileList);
				}
			} catch (Exception e) {

			}
			// Exceptions are swallowed. A failure partway through returns the result with value
			// "1" and the file list not set.
			return versionResult;
		}
	}
}
