/*
 * Sends a rapid-upload request to the resource server. The parentId and the URL-encoded filename
 * go in the URL, and the file's metadata goes into the table built by getParameters. The
 * constructor keeps the RapidUploadParametersEnc in the inherited param field, which each override
 * casts back. A JSON object reply is mapped onto FileInfo with Gson, or the result is null when
 * mapping fails.
 */
package com.jd.upload.request;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;
import com.jd.upload.pojo.RapidUploadParametersEnc;
import com.jd.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONObject;

public class RapidTaskRequest extends HttpOpenApiRequest {

    private final String REQUEST_URL_ENC = "api/v1/files/security/rapidupload";

    private Context context;

    public RapidTaskRequest(Context context, RapidUploadParametersEnc parameters) {
        this.param = parameters;
        this.context = context;

        initMethod();
        initParser();
    }

    @Override
    protected void initParser() {
        this.parser = new RapidTaskRequest.RapidParser();
    }

    @Override
    protected void initToken() {

    }

    @Override
    public Hashtable<String, String> getParameters() {

        // Hashtable.put throws NullPointerException on a null value, so every getter below must
        // return non-null. The encfilesize, filesize and seckey values are also dereferenced by
        // toString.
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        RapidUploadParametersEnc param = (RapidUploadParametersEnc) this.param;


        // The raw name goes into the table; only the copy in the URL is encoded.
        parameters.put("filename", param.getUploadName());
        parameters.put("encfilesize", param.getEncfilesize().toString());
        parameters.put("parentId", param.getParentid());
        parameters.put("ondup", param.getOndup());
        parameters.put("digest", param.getDigest());
        parameters.put("encdigest", param.getEncdigest());
        parameters.put("enckey", param.getEnckey());
        parameters.put("sharekey", param.getSharekey());
        parameters.put("filesize", param.getFilesize().toString());
        parameters.put("seckey", param.getSecKey().toString());
        // lastModified gives 0 for a missing or unreadable file. Unlike the normal upload table,
        // no convert entry is added here.
        parameters.put("createTime", StringUtil.getUTCISODate(param.getFile().lastModified()));


        return parameters;
    }

    @Override
    protected void initMethod() {

        setRequsetMethod(2);

    }


    @Override
    public String getRequestURL() {

        // Starts from the raw name so that a failed encode still leaves a value. UTF-8 is always
        // available, so the encoded form normally replaces it.
        String fileNameEncode = ((RapidUploadParametersEnc) param).getUploadName();

        try {
            fileNameEncode = URLEncoder.encode(((RapidUploadParametersEnc) param).getUploadName(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        StringBuilder urlSB = new StringBuilder();

        urlSB.append(ServiceContainer.getInstance().getAppStateService().getResourceServer(context));

        urlSB.append(REQUEST_URL_ENC);

        RapidUploadParametersEnc parameters = (RapidUploadParametersEnc) param;

        // A parentId of "42" and a name of "a b.txt" give
        // "...api/v1/files/security/rapidupload?parentId=42&filename=a+b.txt".
        urlSB.append("?parentId=").append(parameters.getParentid());


        urlSB.append("&filename=").append(fileNameEncode);


        return urlSB.toString();
    }

    private static class RapidParser extends HttpResultParser {

        @Override
        public HttpResult parseJSONResult(JSONObject jsonObject) {

            FileInfo fileInfo = null;
            // Any exception raised while mapping the JSON leaves fileInfo null.
            try {

                Gson gson = new Gson();
                fileInfo = gson.fromJson(jsonObject.toString(), FileInfo.class);
            } catch (Exception ex) {

            }
            return fileInfo;
        }
    }

}
