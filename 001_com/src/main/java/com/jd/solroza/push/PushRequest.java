/*
 * Describes the push-message HTTP call. The URL is built from the stored server address and port,
 * and the JSON reply is mapped to a PushResult with Gson.
 */
package com.jd.solroza.push;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.AppConfig;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import java.io.File;

import org.json.JSONObject;

/**
 * 功能：推送消息HTTP服务请求
 */
public class PushRequest extends HttpRequest {

	private static String REQUEST_URL = "getFirstPushMessage.do";

	private Context context;

	public PushRequest(PushParameters param, Context context) {
		this.param = param;
		this.context = context;
	}

	@Override
	public String getRequestURL() {
		String url = ServiceContainer.getInstance().getAppStateService().getHttp_business(context);
		return (url.startsWith("http://") || url.startsWith("https://") ? "" : AppConfig.HTTP_SCHEME) + url + ":"
				+ ServiceContainer.getInstance().getAppStateService().getHttp_port(context) + "/" + REQUEST_URL;
	}

	@Override
	protected void initParser() {
		parser = new PushResultParser();
	}

	@Override
	public File getUploadFile() {
		return null;
	}

	/*---------------------- 内部类型 ----------------------*/

	/**
	 * 返回解析器
	 */
	class PushResultParser extends HttpResultParser {

		@Override
		public HttpResult parseJSONResult(JSONObject jsonResult) {
			PushResult result = null;
			try {
				// 采用GSON的解析
				Gson gson = new Gson();
				result = gson.fromJson(jsonResult.toString(), PushResult.class);
				return result;
			} catch (Exception e) {
				// If Gson throws, result is still null, so the caller receives null.
				return result;
			}
		}
	}

}
