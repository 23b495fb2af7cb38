/*
 * Builds a request that sends one file to a URL the caller supplies, adds the upload metadata from
 * MutiUploadParametersEnc as query parameters, and parses the JSON reply into FileInfo. The
 * constructor stores the parameters in the inherited param field. getRequestURL and getUploadFile
 * both cast param back, so it must stay a MutiUploadParametersEnc.
 */
package com.jd.upload.request;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;
import com.jd.upload.pojo.MutiUploadParametersEnc;
import com.jd.util.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MutiUploadTaskRequest extends HttpOpenApiRequest {

    private Context context;
    private String url;
    public MutiUploadTaskRequest(Context context, MutiUploadParametersEnc parameters, String url) {
        this.param=parameters;
        this.context=context;
        this.url=url;
        initMethod();
        initParser();
    }

    @Override
    protected void initParser() {
        this.parser=new MutiUploadTaskRequest.MutiUploadParser();
    }

    @Override
    protected void initToken() {

    }
    /**
     * Returns the file held in the parameters, cast back from the shared param field.
     */
    @Override
    public File getUploadFile(){

        return ((MutiUploadParametersEnc)param).getFile();
    }
    @Override
    protected void initMethod() {

        setRequsetMethod(3);

    }

    @Override
    public String getRequestURL() {

        // Every parameter, the first included, is added with "&", so the supplied url must already
        // carry a query string. For example, a url ending in "?a=1" becomes "?a=1&filename=...".
        StringBuilder urlSB=new StringBuilder(url);

        MutiUploadParametersEnc parameters= (MutiUploadParametersEnc)param;

        String uploadName = parameters.getUploadName();
        try {
            // Only the name is URL-encoded here, and the raw name is kept if encoding fails. A
            // null name makes URLEncoder throw NullPointerException, which is not caught.
            uploadName = URLEncoder.encode(uploadName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        urlSB.append("&filename=").append(uploadName);
        urlSB.append("&parentId=").append(parameters.getParentid());
        urlSB.append("&ondup=").append(parameters.getOndup());
        urlSB.append("&digest=").append(parameters.getDigest());
        urlSB.append("&encdigest=").append(parameters.getEncdigest());
        urlSB.append("&seckey=").append(parameters.getSecKey());
        urlSB.append("&enckey=").append(parameters.getEnckey());
        urlSB.append("&sharekey=").append(parameters.getSharekey());
        urlSB.append("&filesize=").append(parameters.getFilesize());
        urlSB.append("&encfilesize=").append(parameters.getEncfilesize());
        // File.lastModified returns 0 when the file is missing or unreadable, and that 0 is what
        // gets formatted.
        urlSB.append("&createTime=").append(StringUtil.getUTCISODate(parameters.getFile().lastModified()));
        // convert is written as the literal "true" or "false". convertStatus is always 1.
        urlSB.append("&convert=").append(parameters.getConvert()?"true":"false");
        urlSB.append("&convertStatus=").append(1);


        return urlSB.toString();
    }
    private static class MutiUploadParser extends HttpResultParser {

        @Override
        public HttpResult parseJSONResult(JSONObject jsonObject) {

            FileInfo fileInfo = null;
            // Any exception during parsing, not only a syntax error, leaves the result null.
            try {

                Gson gson = new Gson();
                fileInfo = gson.fromJson(jsonObject.toString(), FileInfo.class);
            } catch (Exception ex) {

            }
            return fileInfo;
        }
    }
}
