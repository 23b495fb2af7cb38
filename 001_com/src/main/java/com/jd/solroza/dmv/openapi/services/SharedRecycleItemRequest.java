/*
 * Requests the contents of one folder under the recycle path, starting at a given offset, and maps
 * the whole JSON reply onto a single FolderInfo. The constructor keeps the folder bean and the
 * offset, and it fixes the method code and the access token at creation time. The folder id is
 * read only when the URL is built, so info must still be non-null then.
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
 * 
 * 此类用于获得特定文件夹下的文件列表及文件夹列表，只包括回收站下一级成员
 * 
 */
public class SharedRecycleItemRequest extends HttpOpenApiRequest {

	private Context context;
	private FolderInfo info;

	// 接口地址
	private static String REQUEST_URL = "api/v1/sharefolders/ent/recycle/";
	private int offset = 0;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Android Context
	 * @param info
	 *            正在操作文件夹
	 * @param offset
	 *            偏移量
	 */
	public SharedRecycleItemRequest(Context context, FolderInfo info,int offset) {
		this.context = context;
		this.param = null;
		this.info = info;
		this.offset = offset;
		initMethod();
		initToken();
	}

	/**
	 * Unlike the parser in SharedItemRequest, this one catches nothing, so a Gson failure
	 * propagates to the parser's caller.
	 */
	class SharedRecycleItemParser extends HttpResultParser {
		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			FolderInfo info = new FolderInfo();
			Gson gson = new Gson();
			info = gson.fromJson(result.toString(), FolderInfo.class);
			return info;
		}

	}

	@Override
	protected void initParser() {
		parser = new SharedRecycleItemParser();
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
		// For folder 7 and offset 40 this yields the server string followed by
		// "api/v1/sharefolders/ent/recycle/7?offset=40"; no limit is sent.
		return ServiceContainer.getInstance().getAppStateService()
				.getResourceServer(context) + REQUEST_URL + info.getId()
				+ "?offset=" + offset;
	}
}
