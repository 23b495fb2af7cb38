/*
 * Builds a request that asks the resource server whether content with a given hash already exists
 * under a parent folder. A JSON array reply is turned into an ExistInfo. The constructor stores
 * digest and parentId before it calls initMethod and initParser, so the URL parts and the parser
 * are ready as soon as the object exists.
 */
package com.jd.upload.request;

import android.content.Context;
import android.text.TextUtils;

import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;
import com.jd.upload.pojo.ExistInfo;

import org.json.JSONArray;

public class ExistTaskRequest extends HttpOpenApiRequest {

    private final String REQUEST_URL = "api/v1/files/security/isExist";
    private Context context;
    private String digest;
    private String parentId;


    public ExistTaskRequest(Context context, String digest, String parentId) {
        this.context = context;
        this.digest = digest;
        this.parentId = parentId;
        initMethod();
        initParser();
    }

    @Override
    protected void initParser() {
        this.parser = new ExistParser();
    }

    @Override
    protected void initToken() {

    }

    @Override
    protected void initMethod() {
        setRequsetMethod(1);
    }

    @Override
    public String getRequestURL() {

        StringBuilder urlSB = new StringBuilder();

        // The server base comes first. REQUEST_URL has no leading slash, so the base must end with
        // one.
        urlSB.append(ServiceContainer.getInstance().getAppStateService().getResourceServer(context));

        urlSB.append(REQUEST_URL);

        // A digest of "abc" and a parentId of "42" give
        // "...api/v1/files/security/isExist?hash=abc&parentId=42". Neither value is URL-encoded
        // here.
        urlSB.append("?hash=").append(digest);

        urlSB.append("&parentId=").append(parentId);
        return urlSB.toString();
    }

    private static class ExistParser extends HttpResultParser {

        @Override
        public HttpResult parseJSONArrayResult(JSONArray jsonArray) {

            ExistInfo existInfo = null;


            // An empty array serialises as "[]", which is not empty text, so an empty reply still
            // yields an ExistInfo holding "[]".
            if (!TextUtils.isEmpty(jsonArray.toString())) {

                existInfo = new ExistInfo();
                existInfo.setData(jsonArray.toString());
            }


            return existInfo;
        }
    }
}
