/*
 * Sends one HttpOpenApiRequest to the server over an Apache HttpClient and reports each stage to
 * an IHttpListener, which must be set before doRequest is called. doRequest turns the request's
 * method code and parameters into a GET, POST, PUT or DELETE and adds a Bearer header when the
 * request has a token. It executes the request, turns some 400, 401 and 403 replies into
 * exceptions, and parses the body either with the request's streaming parser or by trying several
 * formats in turn. On a 401 it posts the stored credentials through reFreshToken to get a new
 * access token and sends the request again. Other failures are retried on a fresh client until
 * three attempts have been made.
 */
package com.jd.solroza.sync.background;

import android.content.Context;
import android.util.Log;

import business.solroza.R;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.jd.solroza.login.LoginResult;
import com.jd.solroza.login.RefreshTokenParameters;
import com.jd.solroza.login.RefreshTokenRequest;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.services.SolrozaOpenAPIException;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;
import com.jd.solroza.services.http.IHttpListener;
import com.jd.solroza.services.http.RequestControl;
import com.jd.solroza.services.http.SSLSocketFactoryEx;
import com.jd.util.LogSolroZa;
import com.jd.util.NotificationUtil;
import com.jd.util.PhoneUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * 处理对服务器端的请求
 */
public class Tasks {

	/**
	 * Supplies the URL, method code, parameters, token flag, upload file and result parser for
	 * every attempt.
	 */
	HttpOpenApiRequest request;
	IHttpListener listener;
	/**
	 * Replaced by a new client before each retry, because the finally block of doRequest shuts
	 * down this client's connection manager.
	 */
	HttpClient client;
	/**
	 * Multipart boundary passed to the MultipartEntity built for file uploads.
	 */
	static final String BOUNDARY = "----------ThIs_Is_tHe_bouNdaRY_$"; // 数据分隔线
	/**
	 * Counts calls to doRequest, including the re-send after a token refresh; it is reset to 0
	 * only when a failure is finally reported.
	 */
	private int request_count = 0;
	/**
	 * Set to false before a retry; nothing in this class reads it except the getter.
	 */
	private boolean isFirst = true;
	static final String HEADER_PREFIX = "Bearer ";
	private Context context;

	/**
	 * Each Tasks gets its own client from SSLSocketFactoryEx and is bound to a single request.
	 */
	public Tasks(Context context, HttpOpenApiRequest hr) {
		this.client = SSLSocketFactoryEx.getNewHttpClient();
		this.request = hr;
		this.context = context;
	}

	public void setListener(IHttpListener listener) {
		this.listener = listener;
	}

	public int getRequest_count() {
		return request_count;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public HttpOpenApiRequest getHttpRequest() {
		return this.request;
	}

	/**
	 * Posts the stored login account and MD5 password as a UTF-8 form and parses the JSON reply
	 * with the refresh request's parser. It returns true only when the reply parses to a
	 * LoginResult whose state is not "3"; in that case the new access token is saved first. Any
	 * exception, such as a body that is not a JSON object or a null state, is logged and gives
	 * false.
	 */
	private boolean reFreshToken() {
		RefreshTokenParameters loginParams = new RefreshTokenParameters();
		loginParams.setEmail(ServiceContainer.getInstance()
				.getAppStateService().getLoginAccount(context));
		loginParams.setPassword(ServiceContainer.getInstance()
				.getAppStateService().getMD5Password(context));

		RefreshTokenRequest refreshRequest = new RefreshTokenRequest(
				loginParams, context);
		refreshRequest.setJsonResult(true);
		HttpPost method = new HttpPost();
		boolean result = false;
		try {
			Log.i("url", "11" + refreshRequest.getRequestURL());

			StringBuffer sbBuffer = new StringBuffer();

			BufferedReader reader = null;
			Hashtable<String, String> headers = refreshRequest.getParameters();
			// With no parameters the POST is sent without a body.
			if (headers != null) {
				Enumeration<String> enume = headers.keys();
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();// Post表单参数
				while (enume.hasMoreElements()) {
					String key = enume.nextElement();
					String value = headers.get(key);
					formparams.add(new BasicNameValuePair(key, value));
				}

				method.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
			}

			// The client type goes after "&" if the URL already has a query, otherwise after "?".
			StringBuilder sb = new StringBuilder();
			if (refreshRequest.getRequestURL().contains("?"))
				sb.append("&clienttype=android");
			else
				sb.append("?clienttype=android");
			method.setURI(new URI(refreshRequest.getRequestURL() + sb));
			Log.d("lalala", "lalala+before_execute");
			// Uses the same client as the request that got the 401, before doRequest shuts that
			// client down.
			HttpResponse response = this.client.execute(method);
			Log.d("lalala", "lalala+after_execute");
			InputStream inStream = response.getEntity().getContent();
			reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
			String s = null;
			while ((s = reader.readLine()) != null) {
				sbBuffer.append(s);
			}
			Log.e("getResult", "getResult" + refreshRequest.getRequestURL());
			HttpResultParser resultParser = refreshRequest.getParser();
			HttpResult resultJSON = resultParser.parseJSONResult(new JSONObject(
					sbBuffer.toString()));
			if (resultJSON instanceof LoginResult) {
				LoginResult res = (LoginResult) resultJSON;
				// State "3" gives false without storing a token, so doRequest treats the refresh
				// as failed.
				if (res.getState().equals("3")) {
					SolrozaException ex = new SolrozaException(200);
					ex.setMsgId(R.string.login_account_already_quit);
					Log.e("reFreshToken", "1");
					return false;
				} else {
					ServiceContainer.getInstance().getAppStateService()
							.setAccessToken(context, res.getAccess_token());
					result = true;
					Log.e("reFreshToken", "2");
					return result;
				}
			}
			Log.e("reFreshToken", "3");
			return false;
		} catch (Exception e) {
			LogSolroZa.e("[HttpRequestHandler]", refreshRequest.getRequestURL()
					+ "_exception:", e);
			e.printStackTrace();
			Log.e("reFreshToken", "4");
			return result;
		}

	}

	/**
	 * Runs one attempt: start callback, build, execute, status check, parse, then exactly one of
	 * result/error/retry in the finally block. Retries and the 401 re-send call doRequest
	 * recursively on the same thread, so the caller's thread blocks until the final attempt ends.
	 */
	public void doRequest() {
		listener.onRequestStart();
		request_count += 1;
		Exception exception = null;
		try {
			HttpRequestBase method;

			Log.i("url", "11" + request.getRequestURL());

			StringBuffer sbBuffer = new StringBuffer();

			BufferedReader reader = null;

			// Despite the name, these are the request parameters; they become a query string or a
			// form body, not HTTP headers.
			Hashtable<String, String> headers = request.getParameters();
			StringBuilder sb = new StringBuilder();
			// 指定request的类型
			switch (request.getRequsetMethod()) {
			case 1:
				method = new HttpGet();
				((HttpGet) method).setHeader("user-agent",
						"Android_v" + PhoneUtil.getAndroidVersionName());// 头设置

				sb.append(request.getRequestURL());
				if (headers != null) {
					Enumeration<String> enume = headers.keys();
					int flag = 0;
					while (enume.hasMoreElements()) {
						String key = enume.nextElement();
						String value = headers.get(key);
						if (flag == 0) {
							sb.append("?");
						} else {
							sb.append("&");
						}
						flag++;
						sb.append(key).append("=")
								.append(URLEncoder.encode(value, "UTF-8"));
					}
				}
				// If the base URL already carries a query, the client type is joined with "&".
				if (sb.toString().contains("?"))
					sb.append("&clienttype=android");
				else
					sb.append("?clienttype=android");
				((HttpGet) method).setURI(new URI(sb.toString()));
				// Only checks that the request has a token. The header value is read from the
				// stored access token, so a re-send after reFreshToken carries the new token.
				if (request.getToken() != null)
					method.setHeader("Authorization",
							HEADER_PREFIX
									+ ServiceContainer.getInstance()
											.getAppStateService()
											.getAccessToken());
				break;
			case 2:
				method = new HttpPost();
				((HttpPost) method).setHeader("user-agent", "Android_v"
						+ PhoneUtil.getAndroidVersionName());
				if (headers != null) {
					Enumeration<String> enume = headers.keys();
					// With an upload file, each parameter becomes a UTF-8 text part and the file
					// is added as the "image" part with type image/jpg.
					if (request.getUploadFile() != null) {
						MultipartEntity formparams = new MultipartEntity(
								HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY,
								Charset.forName("UTF-8"));

						while (enume.hasMoreElements()) {
							String key = enume.nextElement();
							String value = headers.get(key);
							StringBody strBody = new StringBody(value,
									Charset.forName("UTF-8"));
							formparams.addPart(key, strBody);
						}
						FileBody fileBody = new FileBody(
								request.getUploadFile(), "image/jpg");
						formparams.addPart("image", fileBody);
						((HttpPost) method).setEntity(formparams);
					} else {

						// Without an upload file, the parameters are sent as a UTF-8 URL-encoded
						// form.
						List<NameValuePair> formparams = new ArrayList<NameValuePair>();// Post表单参数
						while (enume.hasMoreElements()) {
							String key = enume.nextElement();
							String value = headers.get(key);
							formparams.add(new BasicNameValuePair(key, value));
						}

						((HttpPost) method).setEntity(new UrlEncodedFormEntity(
								formparams, "UTF-8"));
					}
				}

				// POST bodies carry the parameters, so the URL gets no query and no client type.
				method.setURI(new URI(request.getRequestURL()));
				if (request.getToken() != null)
					method.setHeader("Authorization",
							HEADER_PREFIX
									+ ServiceContainer.getInstance()
											.getAppStateService()
											.getAccessToken());
				break;
			case 3:
				method = new HttpPut();
				method.setHeader("user-agent",
						"Android_v" + PhoneUtil.getAndroidVersionName());
				sb.append(request.getRequestURL());
				if (headers != null) {
					Enumeration<String> enume = headers.keys();
					int flag = 0;
					while (enume.hasMoreElements()) {
						String key = enume.nextElement();
						String value = headers.get(key);
						if (flag == 0) {
							sb.append("?");
						} else {
							sb.append("&");
						}
						flag++;
						sb.append(key).append("=").append(value);

					}

				}
				method.setURI(new URI(request.getRequestURL()));
				if (request.getToken() != null)
					method.setHeader("Authorization",
							HEADER_PREFIX
									+ ServiceContainer.getInstance()
											.getAppStateService()
											.getAccessToken());
				break;
			case 4:
				// DELETE builds its query string like GET but adds no client type.
				method = new HttpDelete();
				method.setHeader("user-agent",
						"Android_v" + PhoneUtil.getAndroidVersionName());
				sb.append(request.getRequestURL());
				if (headers != null) {
					Enumeration<String> enume = headers.keys();
					int flag = 0;
					while (enume.hasMoreElements()) {
						String key = enume.nextElement();
						String value = headers.get(key);
						if (flag == 0) {
							sb.append("?");
						} else {
							sb.append("&");
						}
						flag++;
						sb.append(key).append("=")
								.append(URLEncoder.encode(value, "UTF-8"));

					}

				}
				method.setURI(new URI(sb.toString()));
				if (request.getToken() != null)
					method.setHeader("Authorization",
							HEADER_PREFIX
									+ ServiceContainer.getInstance()
											.getAppStateService()
											.getAccessToken());
				break;
			default:
				method = new HttpPost();
				((HttpPost) method).setHeader("user-agent", "Android_v"
						+ PhoneUtil.getAndroidVersionName());
				if (headers != null) {
					Enumeration<String> enume = headers.keys();
					if (request.getUploadFile() != null) {
						MultipartEntity formparams = new MultipartEntity(
								HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY,
								Charset.forName("UTF-8"));

						while (enume.hasMoreElements()) {
							String key = enume.nextElement();
							String value = headers.get(key);
							StringBody strBody = new StringBody(value,
									Charset.forName("UTF-8"));
							formparams.addPart(key, strBody);
						}
						FileBody fileBody = new FileBody(
								request.getUploadFile(), "image/jpg");
						formparams.addPart("image", fileBody);
						((HttpPost) method).setEntity(formparams);
					} else {

						List<NameValuePair> formparams = new ArrayList<NameValuePair>();// Post表单参数
						while (enume.hasMoreElements()) {
							String key = enume.nextElement();
							String value = headers.get(key);
							formparams.add(new BasicNameValuePair(key, value));
						}

						((HttpPost) method).setEntity(new UrlEncodedFormEntity(
								formparams, "UTF-8"));
					}
				}
				method.setURI(new URI(request.getRequestURL()));
				if (request.getToken() != null)
					method.setHeader("Authorization",
							HEADER_PREFIX
									+ ServiceContainer.getInstance()
											.getAppStateService()
											.getAccessToken());
				break;
			}

			// Copied into a final local so the anonymous RequestControl can capture it.
			final HttpRequestBase base = method;
			// The control is handed to the listener before the blocking execute, so the caller can
			// cancel while it waits. abort runs on its own thread so cancel returns at once.
			listener.onRequestGetControl(new RequestControl() {
				@Override
				public void cancel() {
					try {
						new Thread(new Runnable() {
							@Override
							public void run() {
								base.abort();
							}
						}).start();
					} catch (Exception e) {

					}
				}
			});

			Log.d("lalala", "lalala+before_execute");
			HttpResponse response = this.client.execute(method);
			Log.d("lalala", "lalala+after_execute");

			// A 400 or 403 is turned into an exception only when a WWW-Authenticate header is
			// present. Otherwise the body is read and parsed like any other reply.
			switch (response.getStatusLine().getStatusCode()) {
			case 400:
				Header[] headers2 = response.getAllHeaders();
				for (Header h : headers2) {
					if (h.getName().equals("WWW-Authenticate")) {
						throw new SolrozaOpenAPIException(400,
								"invalid_request");
					}
				}
				break;
			case 401:
				// 刷新token成功则重新发送这个请求，否则提示认证失败
				if (reFreshToken()) {
					Log.e("reFreshToken", "reFreshToken:true");
					doRequest();
				} else {
					Log.e("reFreshToken", "reFreshToken:false");
					// When the user chose to stay signed in, a failed refresh also logs them out
					// before the error is raised.
					if (ServiceContainer.getInstance().getAppStateService()
							.isStaySignIn(context))
						NotificationUtil.logout(context);
					throw new SolrozaOpenAPIException(401,
							context.getString(R.string.error_message_openapi_401));
				}
				break;
			case 403:
				Header[] headers3 = response.getAllHeaders();
				for (Header h : headers3) {
					if (h.getName().equals("WWW-Authenticate")) {
						throw new SolrozaOpenAPIException(403,
								"insufficient_scope");
					}
				}
				break;
			}

			// For a 401 the body is never read; the outcome comes only from the refresh branch
			// above.
			if (response.getStatusLine().getStatusCode() != 401) {
				InputStream inStream = response.getEntity().getContent();
				reader = new BufferedReader(new InputStreamReader(inStream,
						"UTF-8"));
				String s = null;
				while ((s = reader.readLine()) != null) {
					sbBuffer.append(s);
				}
				Log.w("getResult", "getResult" + request.getRequestURL());
				Log.w("getResult", "getResult" + sbBuffer.toString());
				HttpResult result;
				// JSON requests are parsed in one streaming pass by the parser. Other requests go
				// through handleResult, which tries each format in turn.
				if (request.isJsonResult()) {
					JsonReader reader1 = new JsonReader(new StringReader(
							sbBuffer.toString()));
					HttpResultParser resultParser = request.getParser();
					result = resultParser.parseReaderResult(reader1);

				} else {

					String value = sbBuffer.toString();
					result = handleResult(value);

				}
				// A reply no parser understood becomes a plain SolrozaException, which goes down
				// the retry path rather than being reported at once.
				if (result == null) {
					throw new SolrozaException(0);
				}

				listener.onRequestResult(result);
			}
		} catch (Exception e) {
			exception = e;
			e.printStackTrace();
		} finally {
			// Runs after every attempt, including one that has just recursed, so any retry must
			// use a new client.
			client.getConnectionManager().shutdown();
			// Open-API errors are reported without a retry, since resending would get the same
			// answer.
			if (exception != null
					&& exception instanceof SolrozaOpenAPIException) {
				listener.onRequestComplete();
				listener.onRequestError(exception);
			} else if (exception != null) {
				// Example: the first call makes the count 1 and fails, so it retries; count 2
				// fails and retries; count 3 fails and the error is reported. That is three
				// attempts at most, with any refresh re-send counted among them.
				if (request_count < 3) {
					Tasks.this.isFirst = false;
					client = SSLSocketFactoryEx.getNewHttpClient();
					doRequest();
				} else {
					// Reset so a later doRequest on this object starts with a full set of retries.
					request_count = 0;
					listener.onRequestComplete();
					listener.onRequestError(exception);
				}
			} else {
				listener.onRequestComplete();
			}

		}
	}

	/*
	 * 解析服务端的返回结果
	 */
	private HttpResult handleResult(String value) throws SolrozaException,
			SolrozaOpenAPIException {
		// Order matters: a bare numeric code first, then an open-API error object, then a JSON
		// array, a JSON object, a parser-specific code result and finally XML. The first non-null
		// result wins. If the code maps to no exception, the next check runs. Null is returned
		// when every format fails.
		SolrozaException exception = handleException(value);
		if (exception != null) {
			throw exception;
		}
		SolrozaOpenAPIException exception2 = handleOpenAPIException(value);
		if (exception2 != null) {
			throw exception2;
		}
		HttpResult result = handleJSONArray(value);
		if (result == null) {
			result = handleJSON(value);
			if (result == null) {
				result = handleCodeResult(value);
				if (result == null) {
					result = handleXML(value);
					if (result == null) {
						result = null;
					}
				}
			}
		}
		return result;

	}

	/*
	 * 解析返回码对应的SurdocException
	 */
	private SolrozaException handleException(String value)
			throws SolrozaException {
		SolrozaException exception = null;
		try {
			// Example: a body of "404" becomes code 404 and is passed to the parser's mapping. A
			// body such as "{...}" or " 404" with a space fails to parse and gives null.
			int code = Integer.parseInt(value);
			exception = request.getParser().parseExceptions(code);
			return exception;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/*
	 * 解析服务端返回的异常
	 */
	private SolrozaOpenAPIException handleOpenAPIException(String value)
			throws SolrozaOpenAPIException {
		SolrozaOpenAPIException exception = null;
		try {
			// Errors from Gson are ignored, so a body that does not fit SolrozaOpenAPIException
			// simply means this is not an open-API error.
			exception = new Gson().fromJson(value, SolrozaOpenAPIException.class);
		} catch (Exception e) {

		}
		if (exception == null)
			return null;
		try {
			// A normal JSON reply without code or message fields deserializes to code 0 and a null
			// message, so it is not treated as an error.
			if (exception.getCode() == 0 && exception.getMessage() == null) {
				return null;
			}
			// Known codes get a localized message; any other 5xx gets the generic server message;
			// other codes keep the message from the body.
			switch (exception.getCode()) {
			case 400:
				exception.setMessage(context
						.getString(R.string.error_message_openapi_400));
				break;
			case 401:
				exception.setMessage(context
						.getString(R.string.error_message_openapi_401));
				break;
			case 403:
				exception.setMessage(context
						.getString(R.string.error_message_openapi_403));
				break;
			case 404:
				exception.setMessage(context
						.getString(R.string.error_message_openapi_404));
				break;
			case 405:
				exception.setMessage(context
						.getString(R.string.error_message_openapi_405));
				break;
			case 409:
				exception.setMessage(context
						.getString(R.string.error_message_openapi_409));
				break;
			case 507:
				exception.setMessage(context
						.getString(R.string.error_message_openapi_507));
				break;
			default:
				if (exception.getCode() >= 500 && exception.getCode() < 600) {
					exception.setMessage(context
							.getString(R.string.error_message_openapi_5xx));
				}
				break;
			}
		} catch (Exception ex) {
			return null;
		}

		return exception;

	}

	/*
	 * 解析json格式的信息
	 */
	private HttpResult handleJSON(String value) {
		HttpResult result = null;
		try {
			// A body that is not a JSON object throws JSONException, which gives null so the next
			// format is tried.
			result = request.getParser().parseJSONResult(new JSONObject(value));
			return result;
		} catch (JSONException e) {
			return null;
		}
	}

	/*
	 * 解析json格式的列表数据
	 */
	private HttpResult handleJSONArray(String value) {
		HttpResult result = null;
		try {
			// Tried before handleJSON; a body that is a JSON object fails here and falls through.
			result = request.getParser().parseJSONArrayResult(
					new JSONArray(value));
			return result;
		} catch (JSONException e) {
			return null;
		}
	}

	/*
	 * 解析xml格式的信息
	 */
	private HttpResult handleXML(String value) {
		HttpResult result = null;
		try {
			DocumentBuilderFactory factory;
			DocumentBuilder builder;
			factory = DocumentBuilderFactory.newInstance();
			// 禁止DOCTYPE，防止外部实体注入；解析器不支持该特性时忽略
			try {
				// DOCTYPE declarations are refused so the body cannot pull in external entities.
				// Parsers that lack the feature keep working.
				factory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (Exception ignored) {
			}
			// Any parse or parser error gives null, which handleResult returns when XML was the
			// last format left.
			builder = factory.newDocumentBuilder();
			Document xmlResult = builder.parse(new InputSource(new StringReader(
					value)));
			result = request.getParser().parseXMLResult(xmlResult);
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/*
	 * 解析代码CODE
	 */
	private HttpResult handleCodeResult(String value) {
		HttpResult result = null;
		try {
			// Only parsers that report hasCodeResult get the raw text; for the rest this step is
			// skipped.
			if (request.getParser().hasCodeResult()) {
				result = request.getParser().parseCodeResult(value);
				return result;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}
}
