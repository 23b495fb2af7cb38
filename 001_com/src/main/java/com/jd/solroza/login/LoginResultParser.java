/*
 * Turns a login reply into a LoginResult via Gson and turns an error JSON into a
 * SolrozaOpenAPIException. hasCodeResult returns true, while the code, exception-by-code and array
 * hooks each return null.
 */
package com.jd.solroza.login;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.services.SolrozaOpenAPIException;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginResultParser extends HttpResultParser {

    @Override
    public HttpResult parseJSONResult(JSONObject result) {
        Gson gson = new Gson();
        HttpResult loginResult = gson.fromJson(result.toString(), LoginResult.class);
        // a login response without spaces counts as no result
        if(TextUtils.isEmpty(((LoginResult) loginResult).getSpaces()))
        {
            loginResult = null;
        }
        return loginResult;
    }
    
    @Override
    public boolean hasCodeResult() {
        return true;
    }

    @Override
    public HttpResult parseCodeResult(String code) {
        return null;
    }

    @Override
    public SolrozaException parseExceptions(int code) {
        return null;
    }

    @Override
    public SolrozaOpenAPIException parseOpenAPIException(JSONObject json, Class errorClass) {
        APIException apiException = (APIException) parseJSON(json, errorClass);
        // Starts from code 0 and an empty message, then overwrites all four fields from the JSON;
        // the integer errorCode is stored as its decimal string, so 1002 becomes "1002".
        SolrozaOpenAPIException errror = new SolrozaOpenAPIException(0, "");
        try {
            errror.setCode(json.getInt("code"));
            errror.setErrorCode(json.getInt("errorCode") + "");
            errror.setMessage(json.getString("message"));
            errror.setStatus(json.getString("status"));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            errror = null;
        } catch (JSONException e) {
            e.printStackTrace();
            errror = null;
        }
        return errror;
    }

    @Override
    public HttpResult parseJSONArrayResult(JSONArray result) {
        return null;
    }
}
