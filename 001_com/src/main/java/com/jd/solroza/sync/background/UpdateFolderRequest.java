/*
 * Fetches folder changes from the resource server as an authenticated request and turns the JSON
 * array reply into an UpdateFolderResult. The constructor stores the parameter and context, then
 * sets the request method and access token. The URL is rebuilt on each call from the current
 * resource server. The nested parser reports whether any changes came back and keeps only folders
 * whose category is null, "rbd" or "mrd", reattaching "rbd" folders under the root directory.
 */
package com.jd.solroza.sync.background;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.beans.ParentInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateFolderRequest extends HttpOpenApiRequest {
    /**
     * Relative path appended to the resource server address taken from app state.
     */
    private static String REQUEST_URL = "api/v1/folders/changes";
    private Context context;

    public UpdateFolderRequest(UpdateFolderParameter param,Context context) {
        this.param = param;
        this.context=context;
        initMethod();
        initToken();
    }

    @Override
    protected void initParser() {
        parser = new UpdateFolderParser();
    }

    @Override
    public String getRequestURL() {
        return ServiceContainer.getInstance().getAppStateService().getResourceServer(context) + REQUEST_URL;
    }

    @Override
    protected void initToken() {
        setToken(ServiceContainer.getInstance().getAppStateService().getAccessToken());
    }

    @Override
    protected void initMethod() {
        setRequsetMethod(1);
    }

    class UpdateFolderParser extends HttpResultParser {

        @Override
        public HttpResult parseJSONArrayResult(JSONArray result) {
            // Created before the try, so a result object is returned even if parsing throws.
            HttpResult httpResult = new UpdateFolderResult();
            try {
                // An empty array yields value "0" and leaves the folder list null; any entry
                // yields "1".
                if (result.length() == 0) {
                    ((UpdateFolderResult) httpResult).setValue("0");
                } else {
                    ((UpdateFolderResult) httpResult).setValue("1");
                    Gson gson = new Gson();
                    ArrayList<FolderInfo> folderInfoList = new ArrayList<FolderInfo>();
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject folder = result.getJSONObject(i);
                        FolderInfo folderInfo = gson.fromJson(folder.toString(), FolderInfo.class);
                        // Example: entries with categories null, "abc" and "rbd" keep the first
                        // and third, and only the third gets the root directory as its parent.
                        if (folderInfo.getCategory() == null || folderInfo.getCategory().equals("rbd") || folderInfo.getCategory().equals("mrd")) {
                            if (folderInfo.getCategory() != null && folderInfo.getCategory().equals("rbd")) {
                                folderInfo.setParent(new ParentInfo(ServiceContainer.getInstance().getAppStateService().getRootDirId(context), ""));
                            }
                            folderInfoList.add(folderInfo);
                        }
                    }
                    ((UpdateFolderResult) httpResult).setFolderList(folderInfoList);
                }
            } catch (Exception e) {
            }
            // If an entry fails to parse, the loop stops and setFolderList is skipped, so value is
            // "1" with a null list.
            return httpResult;
        }

    }
}
