/*
 * Builds and runs the HttpClient requests of the upload flow and turns their responses into
 * HttpResult objects. initMethod or initUploadMethod builds a request with the user-agent, the
 * bearer access token and a clienttype=android query parameter. getResult or doUploadResult then
 * passes it to execute, which opens a fresh client for that one call. execute answers upload URL
 * and offset requests from response headers, turns other statuses of 300 and above into exceptions
 * and hands the rest to the request's parser.
 */
package com.jd.upload;

import android.content.Context;

import com.jd.solroza.dmv.beans.UploadFile;
import com.jd.solroza.dmv.openapi.services.CreateFolderRequest;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaOpenAPIException;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;
import com.jd.solroza.services.http.SSLSocketFactoryEx;
import com.jd.upload.pojo.OffsetInfo;
import com.jd.upload.pojo.UriInfo;
import com.jd.upload.request.GetUploadOffsetTaskRequest;
import com.jd.upload.request.GetUploadUrlTaskRequest;
import com.jd.util.LogSolroZa;
import com.jd.util.PhoneUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传流程中的同步请求：建立请求、执行并解析结果。
 * 401时抛出AuthenticationException(由调用者刷新token)，其他错误状态抛出SolrozaOpenAPIException。
 */
public class UploadSyncHelper {

	private static final String TAG = "UploadSyncHelper";
	private static final String HEADER_PREFIX = "Bearer ";

	private Context context;

	public UploadSyncHelper(Context context) {
		this.context = context;
	}

	/**
	 * Uses & when the URL already has a query and ? otherwise: "files?id=7" becomes
	 * "files?id=7&clienttype=android".
	 */
	private String withClientType(String url) {
		return url + (url.contains("?") ? "&" : "?") + "clienttype=android";
	}

	/**
	 * The token is read on every call, so a request built after a token refresh carries the new
	 * token.
	 */
	private void setHeaders(HttpRequestBase method) {
		method.setHeader("user-agent", "Android_v" + PhoneUtil.getAndroidVersionName());
		method.setHeader("Authorization", HEADER_PREFIX
				+ ServiceContainer.getInstance().getAppStateService().getAccessToken());
	}

	/** 按请求的方法建立请求：GET/DELETE的参数拼在URL上，POST为表单(新建文件夹为JSON)，PUT为JSON */
	public HttpRequestBase initMethod(HttpOpenApiRequest request) throws IOException, URISyntaxException {
		StringBuilder url = new StringBuilder(request.getRequestURL());
		Hashtable<String, String> params = request.getParameters();
		HttpRequestBase method;
		switch (request.getRequsetMethod()) {
		case HttpOpenApiRequest.METHOD_GET:
		case HttpOpenApiRequest.METHOD_DELETE:
			// GET and DELETE share the query-string building; only the request class differs.
			method = request.getRequsetMethod() == HttpOpenApiRequest.METHOD_GET ? new HttpGet() : new HttpDelete();
			if (params != null) {
				Enumeration<String> keys = params.keys();
				while (keys.hasMoreElements()) {
					String key = keys.nextElement();
					// Values are URL-encoded as UTF-8. A Hashtable has no fixed order, so {a=1,
					// b=x y} may come out as ?b=x+y&a=1.
					url.append(url.indexOf("?") < 0 ? "?" : "&").append(key).append("=")
							.append(URLEncoder.encode(params.get(key), HTTP.UTF_8));
				}
			}
			break;
		case HttpOpenApiRequest.METHOD_PUT:
			HttpPut put = new HttpPut();
			// The body is the request's string form of its parameters; the params table is not
			// used here.
			put.setEntity(new StringEntity(request.getStringParameters(), HTTP.UTF_8));
			method = put;
			break;
		default:
			HttpPost post = new HttpPost();
			// Folder creation is the only POST sent as JSON. Other POSTs send their parameters as
			// a UTF-8 form body, or no body when there are none.
			if (request instanceof CreateFolderRequest) {
				post.setEntity(new StringEntity(request.getStringParameters(), HTTP.UTF_8));
				post.setHeader("Content-Type", "application/json");
			} else if (params != null) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				Enumeration<String> keys = params.keys();
				while (keys.hasMoreElements()) {
					String key = keys.nextElement();
					pairs.add(new BasicNameValuePair(key, params.get(key)));
				}
				post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			}
			method = post;
			break;
		}
		// clienttype is added after the parameters above, so a ? from those parameters makes it
		// join with &.
		method.setURI(new URI(withClientType(url.toString())));
		setHeaders(method);
		return method;
	}

	/** 上传内容的请求：PUT(续传，offset之后的部分)或POST */
	public HttpRequestBase initUploadMethod(HttpOpenApiRequest request, HttpEntity entity, UploadFile uploadFile,
			long offset) {
		String url = withClientType(request.getRequestURL());
		// Only PUT requests become HttpPut; every other method uploads with POST.
		HttpEntityEnclosingRequestBase method = request.getRequsetMethod() == HttpOpenApiRequest.METHOD_PUT
				? new HttpPut(url) : new HttpPost(url);
		setHeaders(method);
		// A nonzero offset marks a resumed upload. With an encrypted size of 1000 and an offset of
		// 400, the header reads bytes 400-999/1000, so the entity should hold only the bytes from
		// the offset onward.
		if (offset != 0) {
			long size = uploadFile.getElement().getEnc_size();
			method.setHeader("Content-Range", "bytes " + offset + "-" + (size - 1) + "/" + size);
		}
		method.setEntity(entity);
		return method;
	}

	public HttpResult getResult(HttpOpenApiRequest request, HttpRequestBase method)
			throws IOException, SolrozaOpenAPIException, AuthenticationException {
		// Takes the same path as doUploadResult; both end in execute.
		return execute(request, method);
	}

	public HttpResult doUploadResult(HttpOpenApiRequest request, HttpRequestBase method)
			throws IOException, SolrozaOpenAPIException, AuthenticationException {
		return execute(request, method);
	}

	private HttpResult execute(HttpOpenApiRequest request, HttpRequestBase method)
			throws IOException, SolrozaOpenAPIException, AuthenticationException {
		// A new client for each call; the finally block shuts down its connection manager whether
		// the call returns or throws.
		HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
		try {
			HttpResponse response = client.execute(method);
			int status = response.getStatusLine().getStatusCode();
			// The body is read before any status check so that an error status can carry it into
			// the exception. A response with no entity counts as an empty body.
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			LogSolroZa.i(TAG, method.getURI() + " " + status);
			// This is checked before the request-type cases, so an upload URL or offset request
			// that gets 401 also ends here.
			if (status == 401) {
				throw new AuthenticationException(method.getURI().toString());
			}
			// A 200 to an upload URL request carries its answer in the Location header, not in the
			// body. Without that header the result is null.
			if (request instanceof GetUploadUrlTaskRequest && status == 200) {
				Header location = response.getFirstHeader("Location");
				if (location == null) {
					return null;
				}
				UriInfo uriInfo = new UriInfo();
				uriInfo.setData(location.getValue());
				return uriInfo;
			}
			// A 308 answers an offset query. The part of Range after its first dash is kept as
			// text, so "bytes=0-499" gives "499", and a missing Range header gives "0".
			if (request instanceof GetUploadOffsetTaskRequest && status == 308) {
				Header range = response.getFirstHeader("Range");
				OffsetInfo offsetInfo = new OffsetInfo();
				offsetInfo.setData(range == null ? "0" : range.getValue().split("-")[1]);
				return offsetInfo;
			}
			// Any other status of 300 or above becomes an exception, including a 308 to a request
			// that is not an offset query.
			if (status >= 300) {
				throw toException(status, body);
			}
			return parse(request.getParser(), body);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private HttpResult parse(HttpResultParser parser, String body) {
		if (parser == null) {
			return null;
		}
		// Trimmed so that leading whitespace does not hide the first bracket.
		String text = body.trim();
		try {
			if (text.startsWith("[")) {
				return parser.parseJSONArrayResult(new JSONArray(text));
			}
			if (text.startsWith("{")) {
				return parser.parseJSONResult(new JSONObject(text));
			}
		} catch (Exception e) {
			// Malformed JSON is logged along with the text and yields null instead of an
			// exception.
			LogSolroZa.e(TAG, "parse error:" + text, e);
			return null;
		}
		// Text that is neither an array nor an object, an empty body included, goes to
		// parseCodeResult only if the parser accepts such results.
		return parser.hasCodeResult() ? parser.parseCodeResult(text) : null;
	}

	private SolrozaOpenAPIException toException(int status, String body) {
		SolrozaOpenAPIException e = new SolrozaOpenAPIException(status, body);
		try {
			// If the body is a JSON object, its code (defaulting to the status), errorCode and
			// message (defaulting to the body) replace the constructor's values. Any other body
			// leaves the exception as constructed.
			JSONObject json = new JSONObject(body);
			e.setCode(json.optInt("code", status));
			e.setErrorCode(json.optString("errorCode", null));
			e.setMessage(json.optString("message", body));
		} catch (Exception ignored) {
		}
		return e;
	}
}
