/*
 * Asks the resource server's space update endpoint, with the current access token, for the user's
 * last modification time. The constructor stores the parameter and context before setting the
 * method and token. The URL is built on each call from the resource server held in app state. The
 * nested parser reads one string field from the JSON object reply into an UpdateResult.
 */
package com.jd.solroza.sync.background;

import android.content.Context;

import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import org.json.JSONObject;

public class UpdateRequest extends HttpOpenApiRequest {
    private static String REQUEST_URL = "api/v1/space/update";
    private Context context;

    public UpdateRequest(UpdateParameter param, Context context) {
        this.param = param;
        this.context = context;
        initMethod();
        initToken();
    }

    @Override
    protected void initParser() {
        parser = new UpdateParser();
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

    class UpdateParser extends HttpResultParser {

        @Override
        public HttpResult parseJSONResult(JSONObject result) {
            // If "userLastModifyTime" is absent, getString throws, the exception is dropped, and
            // the result keeps a null time.
            HttpResult httpResult = new UpdateResult();
            try {
                ((UpdateResult) httpResult).setUserLastModifyTime(result.getString("userLastModifyTime"));
            } catch (Exception e) {
            }
            return httpResult;
        }

    }
}
