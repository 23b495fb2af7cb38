/*
 * Asks the resource server for the lock state of a named file under a parent folder, and maps the
 * JSON object reply onto a fileLock bean with Gson. Each time getRequestURL runs, the filename is
 * URL-encoded again. The parentId is appended as given.
 */
package com.jd.upload.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jd.solroza.dmv.beans.fileLock;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class IsFileLockTaskRequest extends HttpOpenApiRequest {

    private final String REQUEST_URL = "api/v1/files/lockstate";
    private String filename;
    private Context context;
    private String parentId;


    public IsFileLockTaskRequest(Context context, String filename, String parentId) {
        this.context = context;
        this.parentId = parentId;
        this.filename = filename;
        initMethod();
        initParser();
    }

    @Override
    protected void initParser() {
        this.parser = new IsFileLockParser();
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


       // Starts from the raw filename so that a failed encode still leaves a value. UTF-8 is
       // always supported by the platform, so the encoded form normally replaces it.
       String fileNameEncode = this.filename;

        try {
            // URLEncoder turns spaces into "+" and non-ASCII characters into UTF-8 percent
            // escapes, so "a b.txt" becomes "a+b.txt".
            fileNameEncode = URLEncoder.encode(this.filename,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder urlSB = new StringBuilder();

        urlSB.append(ServiceContainer.getInstance().getAppStateService().getResourceServer(context));

        urlSB.append(REQUEST_URL);


        urlSB.append("?filename=").append(fileNameEncode);

        urlSB.append("&parentId=").append(parentId);
        return urlSB.toString();
    }

    private static class IsFileLockParser extends HttpResultParser {

        @Override
        public HttpResult parseJSONResult(JSONObject jsonObject) {

            fileLock fileLock = null;


            // A JSONObject always serialises to at least "{}", so this check passes for any
            // non-null object. An empty object yields a fileLock with default field values.
            if (!TextUtils.isEmpty(jsonObject.toString())) {
                try {
                    Gson gson = new Gson();
                    // Malformed or mismatched JSON raises JsonSyntaxException, which is caught, so
                    // the method returns null.
                    fileLock = gson.fromJson(jsonObject.toString(), fileLock.class);
                } catch (JsonSyntaxException ex) {

                }
            }


            return fileLock;
        }
    }
}
