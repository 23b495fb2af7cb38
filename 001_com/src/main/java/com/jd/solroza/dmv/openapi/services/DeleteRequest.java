/*
 * Deletes one file or folder. isFolder chooses the folders or files path, and the parent folder id
 * goes in the query. No parser is set, so no result object is built here.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;

/**
 * <p>
 * 删除
 */
public class DeleteRequest extends HttpOpenApiRequest {

	private String id;
	private String parentId;
	private boolean isFolder;
	private Context context;
	
	private static String REQUEST_URL_FOLDER = "api/v1/folders";
	private static String REQUEST_URL_FILE = "api/v1/files";

	public DeleteRequest(String sourceID, String parentId, boolean isFolder, Context context) {

		this.context = context;
		this.id = sourceID;
		this.parentId = parentId;
		this.isFolder = isFolder;
		initMethod();
		initToken();
	}

	@Override
	protected void initParser() {
		parser = null;
	}

	@Override  
	protected void initToken() {
		setToken(ServiceContainer.getInstance().getAppStateService()
				.getAccessToken());
	}

	@Override
	protected void initMethod() {
		setRequsetMethod(4);
	}

	@Override
	public String getRequestURL() {
		StringBuffer sb = new StringBuffer();
		sb.append(ServiceContainer.getInstance().getAppStateService()
                .getResourceServer(context));
		// For example, folder d1 in parent p1 gives api/v1/folders/d1/delete?parentId=p1. A null
		// parentId is appended as the text null.
		sb.append(isFolder?REQUEST_URL_FOLDER:REQUEST_URL_FILE);
		sb.append("/").append(id);
		sb.append("/delete");
		sb.append("?parentId=");
		sb.append(parentId);

		return sb.toString();
	}
}
