/*
 * Builds the login request against the user-configured business host and port from the app state
 * service. It sends the email and MD5 password from LoginParameters and installs LoginResultParser
 * to decode the reply.
 */
package com.jd.solroza.login;

import android.content.Context;

import com.jd.solroza.AppConfig;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpRequest;

import java.io.File;
import java.util.Hashtable;

public class LoginRequest extends HttpRequest {

    private static String REQUEST_URL = "client/login";

    // 主要是 读取 ServerUrlSetting
    private Context context;

    public LoginRequest(LoginParameters param, Context context) {
        this.param = param;
        this.context = context;
    }

    @Override
    public String getRequestURL() {
        String url = ServiceContainer.getInstance().getAppStateService().getHttp_business(context);
        String port = ServiceContainer.getInstance().getAppStateService().getHttp_port(context);
        StringBuilder builder;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            builder = new StringBuilder();
        } else {
            builder = new StringBuilder(AppConfig.HTTP_SCHEME);
        }
        builder.append(url).append(":").append(port).append("/").append(REQUEST_URL);
        return builder.toString();
    }

    @Override
    protected void initParser() {
        parser = new LoginResultParser();
    }

    @Override
    public File getUploadFile() {
        return null;
    }

    @Override
    public Hashtable<String, String> getParameters() {
        Hashtable<String, String> ht = new Hashtable<String, String>();
        // The cast relies on param being the LoginParameters given to the constructor.
        ht.put("email", ((LoginParameters) param).getEmail());
        ht.put("password", ((LoginParameters) param).getMD5Apwd());
        ht.put("appkey", "YOUR_CLIENT_ID");
        ht.put("appsecret", "YOUR_CLIENT_SECRET");
        return ht;
    }

}
