/*
 * Moves a file or folder into another folder through the open API and parses the moved item back
 * as FolderInfo or FileInfo. Either constructor records the item id, the destination folder id,
 * the folder-or-file flag and the storage key, then sets request method 2 and the access token.
 * getRequestURL builds the whole path and query from those fields. MoveParser reads the same
 * folder flag to pick the class it builds, so the URL and the result type always agree.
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
 * 移动文件夹或者文件 ,url:
 * /api/v1/folders/{id}/move?folderId={folderId}&storagekey={storagekey}&ondup=rename
 * /api/v1/files/{id}/move?folderId={folderId}&storagekey={storagekey}&ondup=rename
 */
public class MoveRequest extends HttpOpenApiRequest {
    private final String REQUEST_URL_SHARE_FOLDER = "api/v1/sharefolders/folders/";
    private final String REQUEST_URL_SHARE_FILE = "api/v1/sharefolders/files/";
    private final String REQUEST_URL_MOVE2SHARE_FILE = "api/v1/sharefolders/";
    private final String REQUEST_URL_FOLDER = "api/v1/folders/";
    private final String REQUEST_URL_FILE = "api/v1/files/";
    private String sourceID;
    private String targetID;
    private String shareFolderRootId;
    private Context context;
    private boolean isShare;
    /**
     * True for a folder. It chooses both the URL prefix and the result class.
     */
    private boolean type;
    private boolean moveToShare;
    private String storageKey;

    /**
     * srcFileId is the item being moved and srcFolderId is the destination folder; the URL uses
     * these two, not sourceID and targetID.
     */
    private String srcFileId;
    private String srcFolderId;
    private String storagekey;

    /**
     * id is copied into srcFileId and targetFolderId into srcFolderId, so this form builds the
     * same URL as the short constructor. The share-related arguments are only stored.
     */
    public MoveRequest(Context context, String id, String targetFolderId,
                       String shareFolderRootId, MoveParameters param, boolean isFolder,
                       boolean isShare, boolean moveToShare, String storageKey) {
        this.param = param;
        this.type = isFolder;
        this.sourceID = id;
        this.targetID = targetFolderId;
        this.srcFileId = id;
        this.srcFolderId = targetFolderId;
        this.shareFolderRootId = shareFolderRootId;
        this.context = context;
        this.isShare = isShare;
        this.moveToShare = moveToShare;
        this.storageKey = storageKey;
        initMethod();
        initToken();
    }

    /**
     * The storage key is copied into both storagekey and storageKey; only storageKey reaches the
     * URL.
     */
    public MoveRequest(Context context, String srcFileId, String srcFolderId,
                       boolean isFolder, String storagekey, MoveParameters param) {
        this.context = context;
        this.srcFileId = srcFileId;
        this.srcFolderId = srcFolderId;
        this.type = isFolder;
        this.storagekey = storagekey;
        this.storageKey = storagekey;
        this.param = param;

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
        setToken(ServiceContainer.getInstance().getAppStateService().getAccessToken());
    }

    @Override
    public String getRequestURL() {
        // Example: file id 42, destination 7 and an empty storage key give
        // <server>api/v1/files/42/move?folderId=7&storagekey=&ondup=rename.
        StringBuffer sb = new StringBuffer();
        sb.append(ServiceContainer.getInstance().getAppStateService().getResourceServer(context));
        if (type) {
            sb.append(REQUEST_URL_FOLDER);
        } else {
            sb.append(REQUEST_URL_FILE);
        }

        sb.append(srcFileId).append("/move");
        sb.append("?folderId=").append(srcFolderId);
        sb.append("&storagekey=");
        // A null or empty key still leaves storagekey= in the query with no value, rather than the
        // text null.
        if (!TextUtils.isEmpty(storageKey)) {
            sb.append(storageKey);
        }
        sb.append("&ondup=rename");
        return sb.toString();
    }

    class MoveParser extends HttpResultParser {

        @Override
        public HttpResult parseJSONResult(JSONObject result) {

            // A mapping failure is swallowed and null is returned. Otherwise the result is
            // FolderInfo or FileInfo, chosen by the type flag and returned as FileFather.
            FileFather father = null;
            try {
                Gson gson = new Gson();
                if (type) {
                    father = gson.fromJson(result.toString(), FolderInfo.class);
                } else {
                    father = gson.fromJson(result.toString(), FileInfo.class);
                }
            } catch (Exception e) {
            }

            return father;
        }

    }
}
