/*
 * Builds a request for the resource server's security content endpoint with uploadType=resumable,
 * using method code 2 and no parser.
 */
package com.jd.upload.request;

import android.content.Context;

import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;

public class GetUploadUrlTaskRequest extends HttpOpenApiRequest {

    private final String REQUEST_URL_ENC = "api/v1/files/security/content";
    private Context context;
    private String parentID;

    public GetUploadUrlTaskRequest(Context context, String parentID) {
        this.context = context;
        this.parentID = parentID;
        initMethod();
        initParser();
    }

    @Override
    protected void initParser() {
    }
    @Override
    protected void initToken() {

    }

    @Override
    protected void initMethod() {

        setRequsetMethod(2);

    }

    @Override
    public String getRequestURL() {

        StringBuilder urlSB = new StringBuilder();

        // For a server base B the result is always B followed by
        // "api/v1/files/security/content?uploadType=resumable". No per-instance value enters the
        // URL.
        urlSB.append(ServiceContainer.getInstance().getAppStateService().getResourceServer(context));

        urlSB.append(REQUEST_URL_ENC);

        urlSB.append("?uploadType=").append("resumable");


        return urlSB.toString();
    }

}
