/*
 * Creates a share link for a file or a folder. The type flag picks the folders/ or the files/
 * path. getParameters sends the parent id plus the optional share-folder root, storage key and
 * version, and the nested parser maps the reply to a ShareResult. All inputs are fixed in the
 * constructor, which also sets the method and the token.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 创建文件或文件夹的分享链接，返回ShareResult
 */
public class ShareRequest extends HttpOpenApiRequest {

	private static final String REQUEST_URL = "api/v1/lnk/";
	private Context context;
	private String sourceID;
	private String parentId;
	private String shareFolderRootId;
	private String storageKey;
	private String version;
	private boolean type;
	private boolean isShare;

	public ShareRequest(Context context, String sourceID, String parentId, String shareFolderRootId, String storageKey, String version, boolean type, boolean isShare) {
		this.context = context;
		this.sourceID = sourceID;
		this.parentId = parentId;
		this.shareFolderRootId = shareFolderRootId;
		this.storageKey = storageKey;
		this.version = version;
		this.type = type;
		this.isShare = isShare;
		initMethod();
		initToken();
	}

	@Override
	public String getRequestURL() {
		return ServiceContainer.getInstance().getAppStateService().getResourceServer(context)
				+ REQUEST_URL + (type ? "folders/" : "files/") + sourceID;
	}

	@Override
	public Hashtable<String, String> getParameters() {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		// parentId is always sent and must be non-null, because a Hashtable rejects null values.
		ht.put("parentId", parentId);
		// The root id is sent only when isShare is set, and in that case it must also be non-null.
		if (isShare) {
			ht.put("shareFolderRootId", shareFolderRootId);
		}
		if (storageKey != null) {
			// The key is spelled "storagekey" in lower case, unlike the camel-case names beside
			// it.
			ht.put("storagekey", storageKey);
		}
		if (version != null) {
			ht.put("version", version);
		}
		return ht;
	}

	@Override
	protected void initParser() {
		parser = new ShareParser();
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

	class ShareParser extends HttpResultParser {
		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			return new Gson().fromJson(result.toString(), ShareResult.class);
		}
	}
}
