/*
 * Wraps a caller-supplied URI as a request with method code 3 and no parser of its own. It keeps
 * the length the caller passes so that getLength can read it back.
 */
package com.jd.upload.request;

import android.content.Context;

import com.jd.solroza.services.http.HttpOpenApiRequest;

public class GetUploadOffsetTaskRequest extends HttpOpenApiRequest {

    private Context context;
    private String uri;
    private Long length;
    public GetUploadOffsetTaskRequest(Context context, Long length, String uri) {
        this.context=context;
        this.uri=uri;
        this.length = length;
        initMethod();
        initParser();
    }

    @Override
    protected void initParser() {
    }
    public Long getLength() {
        return length;
    }
    @Override
    protected void initToken() {

    }

    @Override
    protected void initMethod() {

        setRequsetMethod(3);

    }

    @Override
    public String getRequestURL() {

        // The URI is returned exactly as given; nothing is appended or encoded.
        return uri;
    }
}
