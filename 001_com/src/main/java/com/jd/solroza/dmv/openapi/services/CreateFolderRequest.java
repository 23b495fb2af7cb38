/*
 * Creates a folder by sending the CreateFolderParameter with the access token and an ondup policy
 * in the query. The parser reads the reply into a FolderInfo and marks it with the isShared flag
 * given at construction.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import org.json.JSONObject;

/**
 *新建文件夹
 *
 */
public class CreateFolderRequest extends HttpOpenApiRequest {
	private final static String REQUEST_SHARE_URL = "api/v1/sharefolders/folders";
	private final static String REQUEST_URL = "api/v1/folders";
	private boolean isShared = false;
	/**
	 * Duplicate policy sent as ondup. It stays rename unless the four-argument constructor
	 * supplies another value.
	 */
	private String ondup = "rename";
	private Context context;
	
	/**
	 * 新建文件夹Request 
	 */
	public CreateFolderRequest(CreateFolderParameter param, 
			boolean isShared, Context context) {
		this.param = param;
		this.context = context;
		this.isShared = isShared;
		
		initMethod();
		initToken();
	}
	
	public CreateFolderRequest(CreateFolderParameter param, 
			boolean isShared, Context context,String ondup) {
		this.param = param;
		this.context = context;
		this.isShared = isShared;
		this.ondup = ondup;
		
		initMethod();
		initToken();
	}

	@Override
	protected void initParser() {
		parser = new CreateFolderParser();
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

	@Override
	public String getRequestURL() {
		StringBuilder url = new StringBuilder();
		url.append(ServiceContainer.getInstance().getAppStateService()
                .getResourceServer(context));
		// The path is always api/v1/folders; isShared only affects the parsed bean. With the
		// default policy the URL ends in api/v1/folders?ondup=rename.
		url.append(REQUEST_URL).append("?ondup=").append(ondup);
		return url.toString();
	}
	
	/**
	 * 自定义解析对象
	 *
	 */
	class CreateFolderParser extends HttpResultParser {

		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			FolderInfo createResult;
			try {
				Gson gson = new Gson();
				createResult = gson.fromJson(result.toString(),
						FolderInfo.class);
				// The shared flag comes from the caller, not from the reply, so it is set after
				// parsing. Any exception, including a failed parse, makes the parser return null.
				createResult.setShared(isShared);
			} catch(Exception e) {
				createResult = null;
			}
			return createResult;
		}
	}
	
}
