/*
 * Copies one file or one folder into a target folder, optionally passing a storage key, and parses
 * the reply into the new FolderInfo or FileInfo. Both constructors store the ids, flags and
 * parameters, then set the method code and token. The second constructor also records a target id,
 * a share root id and share flags. The URL is built from type, sourceID, folderId and storageKey,
 * and the parser picks the bean class from type.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jd.solroza.dmv.beans.FileFather;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import org.json.JSONObject;

/**
 * <p>
 * 复制
 */
public class CopyRequest extends HttpOpenApiRequest {

	private String sourceID;
	private String targetID;
	private Context context;
	private boolean isShare;
	private boolean copyToShare;
	private String shareFolderRootId;
	private String storageKey;
	private boolean type = false;// true表示文件夹
	
	private final String REQUEST_URL_FOLDER = "api/v1/folders/";
	private final String REQUEST_URL_FILE = "api/v1/files/";
	private final String REQUEST_URL_SHARE_FOLDER = "api/v1/sharefolders/folders/";
	private final String REQUEST_URL_SHARE_FILE = "api/v1/sharefolders/files/";
	private final String REQUEST_URL_MOVE2SHARE_FILE = "api/v1/sharefolders/";
	/**
	 * Destination folder id placed in the query; the first constructor takes it from destFolderID
	 * and the second from targetID.
	 */
	private String folderId;

	public CopyRequest(Context context, String sourID, String destFolderID,
			CopyParameters parameter,boolean type,String storageKey) {
		this.param = parameter;
		this.type = type; 
		this.sourceID = sourID;
		this.folderId = destFolderID;
		this.context = context;
		this.isShare = isShare;
		this.copyToShare = copyToShare;
		this.storageKey = storageKey;

		initMethod();
		initToken();
	}

	public CopyRequest(Context context, String sourID, String targetID,
			String shareFolderRootId, CopyParameters parameter,boolean type, boolean isShare,
			boolean copyToShare,String storageKey) {
		this.param = parameter;
		this.type = type;
		this.sourceID = sourID;
		this.targetID = targetID;
		this.folderId = targetID;
		this.shareFolderRootId = shareFolderRootId;
		this.context = context;
		this.isShare = isShare;
		this.copyToShare = copyToShare;
		this.storageKey = storageKey;

		initMethod();
		initToken();
	}

	@Override
	public String getRequestURL() {
		StringBuilder sb = new StringBuilder();
		sb.append(ServiceContainer.getInstance().getAppStateService()
                .getResourceServer(context));
		sb.append(type?REQUEST_URL_FOLDER:REQUEST_URL_FILE)
		.append(sourceID)
		.append("/copy?");
		sb.append("folderId=")
		.append(folderId)
		.append("&");
		sb.append("storagekey=");
		// TextUtils.isEmpty covers both null and an empty key. In either case storagekey= is still
		// sent, with no value. For example, file f1 to folder d1 with no key gives
		// api/v1/files/f1/copy?folderId=d1&storagekey=&ondup=rename.
		if(!TextUtils.isEmpty(storageKey)) {
			sb.append(storageKey);
		}
		sb.append("&");
		sb.append("ondup=rename");
		return sb.toString();
	}

	@Override
	protected void initParser() {
		parser = new CopyParser();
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

	class CopyParser extends HttpResultParser {
		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			FileFather _copy = null;
			try {
				Gson gson = new Gson();
				// type chooses the bean: a folder copy yields FolderInfo and a file copy FileInfo,
				// both held as FileFather. Any parse error leaves the result null.
				_copy = type ? gson.fromJson(result.toString(),
						FolderInfo.class) : gson.fromJson(result.toString(),
						FileInfo.class);
			} catch (Exception ex) {

			}
			return _copy;
		}
	}
}
