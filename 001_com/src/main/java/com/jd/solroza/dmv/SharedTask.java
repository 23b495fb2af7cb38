/*
 * Loads shared folders from an open API endpoint with a bearer access token and hands them to an
 * IHttpListener as a FolderContentResult that holds only folders, each flagged as shared.
 * doRequest(HttpClient) issues the GET and parses the response. On status 401 it calls
 * reFreshToken, which posts the stored login account and MD5 password and saves the returned
 * access token. Failures are caught and dispatched from finally, where a 401 with stay-signed-in
 * triggers a second attempt on a fresh client. The listener must be set before doRequest runs, as
 * it is used without a null check.
 */
package com.jd.solroza.dmv;

import android.content.Context;
import android.util.Log;

import business.solroza.R;

import com.google.gson.Gson;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.openapi.services.FolderContentResult;
import com.jd.solroza.login.LoginResult;
import com.jd.solroza.login.RefreshTokenParameters;
import com.jd.solroza.login.RefreshTokenRequest;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.services.SolrozaOpenAPIException;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.IHttpListener;
import com.jd.solroza.services.http.SSLSocketFactoryEx;
import com.jd.util.LogSolroZa;
import com.jd.util.NotificationUtil;
import com.jd.util.PhoneUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SharedTask {

	/**
	 * Attempt counter kept across calls. The retry in finally needs it below 2, and only the
	 * non-OpenAPI error branch sets it back to 0.
	 */
	private int request_count = 0;//请求次数
	/**
	 * Default client for doRequest(). Each doRequest shuts its connection manager down in finally,
	 * so retries receive a new client.
	 */
	HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
	IHttpListener listener;

	HttpOpenApiRequest request;
	static final String HEADER_PREFIX = "Bearer ";
	private Context context;

	public SharedTask(HttpOpenApiRequest  hr,Context context) {
		this.context = context;
		this.request = hr;
	}
	/**
	 * 重新取得ACCESS_TOKEN
	 */
	private boolean reFreshToken() {
		// Local client for the refresh POST, separate from the field. The method returns true only
		// when the response parses to a LoginResult with a state other than "3" and the new access
		// token has been stored, and false in every other case, including exceptions.
		HttpClient client =  SSLSocketFactoryEx
				.getNewHttpClient();
		RefreshTokenParameters lp = new RefreshTokenParameters();
        lp.setEmail(ServiceContainer.getInstance().getAppStateService().getLoginAccount(context));
        lp.setPassword(ServiceContainer.getInstance().getAppStateService().getMD5Password(context));

		RefreshTokenRequest lr= new RefreshTokenRequest(lp,context);
		lr.setJsonResult(true);

		HttpPost post = new HttpPost();

		HttpResponse response;
		try {
			Log.i("url", "11" + lr.getRequestURL());
			StringBuffer sb = new StringBuffer();
			// Hashtable enumeration order is unspecified, so form fields may be encoded in any
			// order. When the table is null, no body is attached.
			Hashtable<String, String> parameters = lr.getParameters();

			if (parameters != null) {

				Enumeration<String> es = parameters.keys();

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				while (es.hasMoreElements()) {
					String key = es.nextElement();
					String value = parameters.get(key);
					params.add(new BasicNameValuePair(key, value));

				}

				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			}

			// Adds clienttype=android, joined with "&" if a query string already exists and with
			// "?" otherwise.
			if (lr.getRequestURL().contains("?")) {
				post.setURI(new URI(lr.getRequestURL() + "&clienttype="
						+ "android"));
			} else {
				post.setURI(new URI(lr.getRequestURL() + "?clienttype="
						+ "android"));
			}
			Log.d("lalala","lalala+before_execute");
			response = client.execute(post);
			Log.d("lalala","lalala+after_execute");
			InputStream inputStream = response.getEntity().getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			String line = null;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			Log.e("getResult", "getResult" + lr.getRequestURL());
			// The body is parsed by the request's own parser. A result that is not a LoginResult
			// falls through to return false.
			HttpResult result = lr.getParser().parseJSONResult(
					new JSONObject(sb.toString()));
			if (result instanceof LoginResult) {
				LoginResult lresult = (LoginResult) result;
				// State "3" is treated as a refused refresh: nothing is stored and false is
				// returned.
				if (lresult.getState().equals("3")) {
					SolrozaException e = new SolrozaException(200);
					e.setMsgId(R.string.login_account_already_quit);
					Log.e("reFreshToken", "1");
					return false;
				} else {
					ServiceContainer.getInstance().getAppStateService()
					.setAccessToken(context, lresult.getAccess_token());
				}
				Log.e("reFreshToken", "2");
				return true;
			}

		} catch (Exception e) {
			LogSolroZa.e(
					"[HttpRequestHandler]",
					lr.getRequestURL() + "_exception:", e);

			e.printStackTrace();
			Log.e("reFreshToken", "4");
			return false;
		}
		Log.e("reFreshToken", "3");
		return false;
	}

	public void setListener(IHttpListener listener) {
		this.listener = listener;
	}

	public int getRequest_count() {
		return request_count;
	}

	public void doRequest() {
		doRequest(client);
	}

	/**
	 * On success the listener receives onRequestStart, onRequestResult, then onRequestComplete. On
	 * failure it receives onRequestStart then onRequestError, with an extra onRequestStart when a
	 * retry starts from finally.
	 */
	public void doRequest(HttpClient client) {
		listener.onRequestStart();
		// Counted before the request, so the finally block sees 1 on a first attempt and 2 on its
		// retry.
		request_count++;

		HttpRequestBase request_method = null;
		boolean isException = false;
		//发生的异常信息
		Exception fe = null;
		try {
			request_method = new HttpGet();

			request_method.setHeader("user-agent", "Android_v" + PhoneUtil.getAndroidVersionName());

			// Example: "folders?limit=10" becomes "folders?limit=10&clienttype=android", and
			// "folders" becomes "folders?clienttype=android".
			StringBuilder url_builder = new StringBuilder(request.getRequestURL());
			// 添加请求参数
			if (url_builder.toString().contains("?")) {
				// 已经有参数
				url_builder.append("&clienttype="+"android");
			} else {
				// 尚未添加参数
				url_builder.append("?clienttype="+"android");
			}

			// The Authorization header added next reads the token when the request is built, so a
			// retry after a successful refresh sends the newly stored token.
			request_method.setURI(new URI(url_builder.toString()));
			//添加的认证的TOKEN
			request_method.setHeader("Authorization", HEADER_PREFIX + ServiceContainer.getInstance().getAppStateService().getAccessToken());

			HttpResponse response = client.execute(request_method);
			FolderContentResult result =new FolderContentResult();
			if (response.getStatusLine().getStatusCode() == 200) {
				String re =EntityUtils.toString(response.getEntity());
				Log.e("FolderContentResult", "FolderContentResult:"+re);

				JSONObject jobj =new JSONObject(re);
				JSONArray array = jobj.getJSONArray("entries");
				Gson gson =new Gson();
				// The whole entries array is read as folders with no check of each entry's type,
				// and every folder is marked shared before being added. A missing "entries" key
				// throws and is reported as a non-OpenAPI error.
				FolderInfo[] folderInfos = gson.fromJson(array.toString(),
						FolderInfo[].class);
				ArrayList<FolderInfo> folderList =new ArrayList<FolderInfo>();//保存目录
				for (FolderInfo folderic : folderInfos) {
					folderic.setShared(true);
					folderList.add(folderic);
				}
				result.setFolderList(folderList);
				listener.onRequestResult(result);

			} else {
				// 判断是否为401错误
				if (response.getStatusLine().getStatusCode() == 401) {

					// Both outcomes of the refresh end in a 401 SolrozaOpenAPIException, and a
					// failed refresh with stay-signed-in logs the user out first. Whether to retry
					// is decided in finally.
					if (reFreshToken()) {
						Log.e("reFreshToken", "reFreshToken:true");
						SolrozaOpenAPIException e = new SolrozaOpenAPIException(
								401,
								context.getString(R.string.error_message_openapi_401));
						throw e;
					} else {
						Log.e("reFreshToken", "reFreshToken:false");
						if (ServiceContainer.getInstance().getAppStateService()
								.isStaySignIn(context)) {
							NotificationUtil.logout(context);
							// logout
							SolrozaOpenAPIException e = new SolrozaOpenAPIException(
									401,
									context.getString(R.string.error_message_openapi_401));
							throw e;
						}
						throw new SolrozaOpenAPIException(401,
								context.getString(R.string.error_message_openapi_401));
					}
				} else {
					// Statuses other than 200 and 401 become SolrozaException(0), which the
					// finally block reports without retrying.
					throw new SolrozaException(0);
				}
			}
		} catch (Exception e) {
			isException = true;
			fe = e;
			e.printStackTrace();
		} finally {
			// The passed-in client is shut down on every path, so it cannot serve another request.
			client.getConnectionManager().shutdown();
			if (isException) {
				//如果是自定义异常
				if (fe instanceof SolrozaOpenAPIException) {
					// stay signin
					if (ServiceContainer.getInstance().getAppStateService()
							.isStaySignIn(context)
							&& ((SolrozaOpenAPIException) fe).getCode() == 401
							&& request_count < 2
							) {
						// Retries only when stay-signed-in is on, the code is 401 and fewer than
						// two attempts were made. A first 401 moves the count from 0 to 1 and
						// retries; a second 401 moves it to 2 and goes to onRequestError.
						doRequest(SSLSocketFactoryEx.getNewHttpClient());
					} else {
						Log.e("shutdown", "shutdown1");
						listener.onRequestError(fe);
					}
				} else {
					Log.e("shutdown", "shutdown2");
					// Reset so later calls on this task start counting from zero. OpenAPI errors
					// leave the count untouched.
					request_count = 0;
					listener.onRequestError(fe);
				}
			} else {
				// Success
				Log.e("shutdown", "shutdown3");
				listener.onRequestComplete();
			}
		}


	}

}
