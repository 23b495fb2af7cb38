/*
 * Builds an OAuth password-grant token request. The URL comes from AppConfig's fixed scheme and
 * domain. The parameters are read from the app state service through the stored Context each time
 * they are requested. The reply JSON is mapped by Gson onto GetTokenResult through the inner
 * parser that initParser installs.
 */
package com.jd.solroza.login;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.AppConfig;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import java.util.Hashtable;

import org.json.JSONObject;

@Deprecated
public class GetTokenRequest extends HttpRequest {

    private static String REQUEST_URL = "oauth/oauth/token";

    private Context context;

    public GetTokenRequest(Context context) {
        this.context = context;
    }

    @Override
    protected void initParser() {
        parser = new GetTokenParser();
    }

    @Override
    public String getRequestURL() {
        // Unlike LoginRequest, this ignores the user-configured business host and port and always
        // targets AppConfig's domain.
        return AppConfig.HTTP_SCHEME + AppConfig.HTTP_DOMAIN + "/" + REQUEST_URL;
    }

    @Override
    public Hashtable<String, String> getParameters() {
        // Hashtable throws NullPointerException on a null value, so each app state getter below
        // must return a non-null string.
        Hashtable<String, String> ht = new Hashtable<String, String>();
        ht.put("username", ServiceContainer.getInstance().getAppStateService().getLoginAccount(context));
        ht.put("password", ServiceContainer.getInstance().getAppStateService().getMD5Password(context));
        ht.put("app", ServiceContainer.getInstance().getAppStateService().getStatisticsUUID(context));
        ht.put("client_id", "YOUR_CLIENT_ID");
        ht.put("client_secret", "YOUR_CLIENT_SECRET");
        ht.put("grant_type", "password");
        ht.put("hashcode", "md5");
        return ht;
    }

    class GetTokenParser extends HttpResultParser {

        @Override
        public HttpResult parseJSONResult(JSONObject result) {
            GetTokenResult tokenResult = null;
            try {
                Gson gson = new Gson();
                // Any exception from Gson is swallowed, so a reply that cannot be mapped reaches
                // the caller as a null result.
                tokenResult = gson.fromJson(result.toString(), GetTokenResult.class);
            } catch (Exception e) {

            }
            return tokenResult;
        }
    }
}
