/*
 * Sends one app request per call on a shared thread pool and reports the outcome to the caller's
 * listener. doRequest hands each request to a RequestProcessor. Its run() builds a GET, POST, PUT
 * or DELETE from the request's URL, parameters, upload file and token, then executes it. It turns
 * the HTTP status and body into an HttpResult or an exception. On a 401 it tries a token refresh
 * and may run the whole processor once more. The listener sees onRequestStart first, then a result
 * or an error, with onRequestGetControl giving a cancel handle in between.
 */
package com.jd.solroza.services.http;

import android.content.Context;
import android.util.Log;

import business.solroza.R;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.jd.solroza.dmv.openapi.services.CopyRequest;
import com.jd.solroza.dmv.openapi.services.CreateFolderRequest;
import com.jd.solroza.dmv.openapi.services.DeleteResult;
import com.jd.solroza.dmv.openapi.services.MoveRequest;
import com.jd.solroza.login.LoginResult;
import com.jd.solroza.login.RefreshTokenParameters;
import com.jd.solroza.login.RefreshTokenRequest;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.services.SolrozaOpenAPIException;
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Each instance owns one fixed-size pool, so processors and their one-time retries all run on
 * these threads.
 */
public class HttpOpenApiRequestHandler {

	/**
	 * Put before the current access token in the Authorization header whenever the request carries
	 * a token.
	 */
	static final String HEADER_PREFIX = "Bearer ";

	/**
	 * Pool sized by HttpConfig.getThreadCount(); requests beyond that count wait in the pool's
	 * queue.
	 */
	private ExecutorService service;

	private Context context;

	public HttpOpenApiRequestHandler(Context context, HttpConfig httpConfig) {
		this.context = context;
		service = Executors.newFixedThreadPool(httpConfig.getThreadCount());
	}

	/**
	 * onRequestStart fires on the caller's thread before queuing. Everything else reaches the
	 * listener from a pool thread.
	 */
	public void doRequest(HttpOpenApiRequest request, IHttpListener listener) {
		if (listener != null) {
			listener.onRequestStart();
		}
		service.execute(new RequestProcessor(request, listener));
	}

	/**
	 * One processor serves one request, including at most one re-run after a 401. Because run()
	 * rebuilds the request from scratch, a re-run picks up a refreshed access token.
	 */
	private class RequestProcessor implements Runnable {
		String requestUrl;
		HttpOpenApiRequest request;
		IHttpListener listener;
		HttpClient client;
		/**
		 * Set before the single re-run, so a second 401 is reported to the listener rather than
		 * retried again.
		 */
		private boolean retried;
		/**
		 * Fixed multipart boundary shared by every upload body built here.
		 */
		static final String BOUNDARY = "----------ThIs_Is_tHe_bouNdaRY_$";

		/**
		 * The client is made here, and the finally block in run() shuts down its connection
		 * manager. A re-run therefore needs the fresh client assigned just before it is queued.
		 */
		public RequestProcessor(HttpOpenApiRequest request, IHttpListener listener) {
			this.client = SSLSocketFactoryEx.getNewHttpClient();
			this.request = request;
			this.listener = listener;
		}

		/**
		 * Logs in again with the stored account and MD5 password, sends them form-encoded by POST,
		 * and parses the JSON reply with the refresh request's own parser. It returns true only
		 * when the reply is a LoginResult whose state is not "3", after saving its access token.
		 * Any other reply, or any exception while building, sending or parsing, gives false.
		 */
		private boolean reFreshToken() {
			HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
			RefreshTokenParameters parameters = new RefreshTokenParameters();
			parameters.setEmail(ServiceContainer.getInstance().getAppStateService().getLoginAccount(context));
			parameters.setPassword(ServiceContainer.getInstance().getAppStateService().getMD5Password(context));
			RefreshTokenRequest refreshTokenRequest = new RefreshTokenRequest(parameters, context);
			refreshTokenRequest.setJsonResult(true);
			boolean result = false;
			HttpPost requestPost = new HttpPost();

			try {
				StringBuffer buffer = new StringBuffer();
				Log.i("url", "11" + refreshTokenRequest.getRequestURL());

				// Hashtable enumeration order is unspecified, so form fields may go out in any
				// order.
				Hashtable<String, String> paramsTamble = refreshTokenRequest.getParameters();

				if (paramsTamble != null) {
					Enumeration<String> enu = paramsTamble.keys();
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

					while (enu.hasMoreElements()) {
						String key = enu.nextElement();
						String value = paramsTamble.get(key);
						paramsList.add(new BasicNameValuePair(key, value));
					}
					requestPost.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));
				}
				// Adds clienttype=android with the right separator, as run() does for every
				// request, e.g. ".../login" becomes ".../login?clienttype=android".
				if(refreshTokenRequest.getRequestURL().contains("?")){
					requestPost.setURI(new URI(refreshTokenRequest.getRequestURL()+"&clienttype=android"));
				}else {
					requestPost.setURI(new URI(refreshTokenRequest.getRequestURL()+"?clienttype=android"));
				}

				Log.d("lalala", "lalala" + "+" + "before_execute");
				HttpResponse httpResponse = client.execute(requestPost);
				Log.d("lalala", "lalala" + "+" + "after_execute");
				InputStream input = httpResponse.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(input, HTTP.UTF_8));
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				Log.e("getResult", "getResult" + refreshTokenRequest.getRequestURL());
				HttpResult httpResult = refreshTokenRequest.getParser().parseJSONResult(new JSONObject(buffer.toString()));
				if(httpResult instanceof LoginResult){
					LoginResult loginResult = (LoginResult)httpResult;
					// State "3" counts as a failed refresh, so no token is saved.
					if (loginResult.getState().equals("3")) {
						SolrozaException ex = new SolrozaException(200);
						ex.setMsgId(R.string.login_account_already_quit);
						Log.e("reFreshToken", "1");
						result = false;
					}else {
						// The new token is saved in app state, where run() reads it when it builds
						// the Authorization header on the re-run.
						ServiceContainer.getInstance().getAppStateService().setAccessToken(context, loginResult.getAccess_token());
						Log.e("reFreshToken", "2");
						result = true;
					}
				}else{
					Log.e("reFreshToken", "3");
					result = false;
				}
			} catch (Exception e) {
				logRequest(requestPost);
				LogSolroZa.e("[HttpRequestHandler]", refreshTokenRequest.getRequestURL() + "_exception:", e);
				e.printStackTrace();
				Log.e("reFreshToken", "4");
				result = false;
			}
			return result;
		}

		/**
		 * Builds and sends the request, maps status and body to a result, and reports through the
		 * listener in the finally block. run() calls the listener without a null check, so a
		 * non-null listener is expected here.
		 */
		@Override
		public void run() {
			Exception ex = null;
			HttpRequestBase requestBase = null;
			try {
				requestUrl = request.getRequestURL();
				Log.i("url", "11" + requestUrl);

				StringBuffer buffer = new StringBuffer();
				Hashtable<String, String> paramsTamble = request.getParameters();
				StringBuilder url = new StringBuilder();
				// Method codes: 4 DELETE, 1 GET, 2 POST, 3 PUT. Any other value is sent as a plain
				// POST without the JSON-body branch.
				switch (request.getRequsetMethod()) {
				case 4:
					HttpDelete requestDelete = new HttpDelete();
					requestDelete.setHeader("user-agent","Android_v"+PhoneUtil.getAndroidVersionName());
					requestBase = requestDelete;
					url.append(requestUrl);
					if (paramsTamble != null) {
						Enumeration<String> enu = paramsTamble.keys();
						// The first parameter opens the query with "?" and the rest use "&". Only
						// values are URL-encoded. For example, {p=a b} gives ".../x?p=a+b".
						for (int index = 0; enu.hasMoreElements(); index++) {
							String key = enu.nextElement();
							String value = (String) paramsTamble.get(key);
							if (index == 0) {
								url.append("?");
							} else {
								url.append("&");
							}
							url.append(key).append("=").append(URLEncoder.encode(value, HTTP.UTF_8));
						}
					}
					// With parameters already added, clienttype is appended with "&", e.g.
					// ".../x?p=1&clienttype=android". With none, it starts the query itself.
					if (url.toString().contains("?")) {
						url.append("&clienttype=android");
					} else {
						url.append("?clienttype=android");
					}
					requestDelete.setURI(new URI(url.toString()));
					// The header value is read from app state at build time, not taken from the
					// request's token.
					if (request.getToken() != null) {
						requestDelete.setHeader("Authorization", HEADER_PREFIX + ServiceContainer.getInstance().getAppStateService().getAccessToken());
					}
					break;
				case 1:
					HttpGet requestGet = new HttpGet();
					requestGet.setHeader("user-agent","Android_v"+PhoneUtil.getAndroidVersionName());
					requestBase = requestGet;
					url.append(requestUrl);
					if (paramsTamble != null) {
						Enumeration<String> enu = paramsTamble.keys();
						for (int index = 0; enu.hasMoreElements(); index++) {
							String key = enu.nextElement();
							String value = (String) paramsTamble.get(key);
							if (index == 0) {
								url.append("?");
							} else {
								url.append("&");
							}
							url.append(key).append("=").append(URLEncoder.encode(value, HTTP.UTF_8));
						}
					}
					if (url.toString().contains("?")) {
						url.append("&clienttype=android");
					} else {
						url.append("?clienttype=android");
					}
					requestGet.setURI(new URI(url.toString()));
					if (request.getToken() != null) {
						requestGet.setHeader("Authorization", HEADER_PREFIX
								+ ServiceContainer.getInstance().getAppStateService().getAccessToken());
					}
					break;
				case 2:
					HttpPost requestPost = new HttpPost();
					requestPost.setHeader("user-agent","Android_v"+PhoneUtil.getAndroidVersionName());
					requestBase = requestPost;
					// A body is set only when a parameter table exists. With a null table the POST
					// goes out with no entity.
					if (paramsTamble != null) {
						// Folder creation, move and copy send request.getStringParameters() as a
						// JSON body in place of form fields.
						if (request instanceof CreateFolderRequest || request instanceof MoveRequest || request instanceof CopyRequest) {
							StringEntity se = new StringEntity(request.getStringParameters(), HTTP.UTF_8);
							requestPost.setEntity(se);
							requestPost.setHeader("Content-Type", "application/json");
						} else {
							Enumeration<String> enu = paramsTamble.keys();

							// With an upload file, each parameter becomes a UTF-8 text part and
							// the file is added as part "image" with type image/jpg. Without one,
							// the parameters are form-encoded.
							if (request.getUploadFile() != null) {
								org.apache.http.entity.mime.MultipartEntity multipartEntity = new org.apache.http.entity.mime.MultipartEntity(
										HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY, Charset.forName(HTTP.UTF_8));
								while (enu.hasMoreElements()) {
									String key = enu.nextElement();
									String value = (String) paramsTamble.get(key);
									multipartEntity.addPart(key, new StringBody(value, Charset.forName(HTTP.UTF_8)));
								}

								FileBody fileBody = new FileBody(request.getUploadFile(), "image/jpg");
								multipartEntity.addPart("image", fileBody);

								requestPost.setEntity(multipartEntity);
							} else {
								List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
								while (enu.hasMoreElements()) {
									String key = enu.nextElement();
									String value = (String) paramsTamble.get(key);
									paramsList.add(new BasicNameValuePair(key, value));
								}
								requestPost.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));
							}
						}
					}
					// POST parameters travel in the body, so the URL gets only the clienttype
					// marker.
					if(requestUrl.contains("?")){
						requestPost.setURI(new URI(requestUrl+"&clienttype=android"));
					}else {
						requestPost.setURI(new URI(requestUrl+"?clienttype=android"));
					}
					if (request.getToken() != null) {
						requestPost.setHeader("Authorization", HEADER_PREFIX
								+ ServiceContainer.getInstance().getAppStateService().getAccessToken());
					}
					break;
				case 3:
					HttpPut requestPut = new HttpPut();
					requestPut.setHeader("user-agent","Android_v"+PhoneUtil.getAndroidVersionName());
					requestBase = requestPut;
					url.append(requestUrl);
					// The URL built here carries the clienttype marker. The body is the request's
					// string parameters.
					if (url.toString().contains("?")) {
						url.append("&clienttype=android");
					} else {
						url.append("?clienttype=android");
					}
					StringEntity stringEntity = new StringEntity(request.getStringParameters().toString(), HTTP.UTF_8);
					requestPut.setEntity(stringEntity);
					requestPut.setURI(new URI(requestUrl));
					if (request.getToken() != null) {
						requestPut.setHeader("Authorization", HEADER_PREFIX
								+ ServiceContainer.getInstance().getAppStateService().getAccessToken());
					}
					break;
				// Same form or multipart body as the POST branch, but with no JSON-body special
				// case for any request type.
				default:
					HttpPost requestDefault = new HttpPost();
					requestDefault.setHeader("user-agent","Android_v"+PhoneUtil.getAndroidVersionName());
					requestBase = requestDefault;
					if (paramsTamble != null) {
						Enumeration<String> enu = paramsTamble.keys();

						if (request.getUploadFile() != null) {
							org.apache.http.entity.mime.MultipartEntity multipartEntity = new org.apache.http.entity.mime.MultipartEntity(
									HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY, Charset.forName(HTTP.UTF_8));
							while (enu.hasMoreElements()) {
								String key = enu.nextElement();
								String value = (String) paramsTamble.get(key);
								multipartEntity.addPart(key, new StringBody(value, Charset.forName(HTTP.UTF_8)));
							}

							FileBody fileBody = new FileBody(request.getUploadFile(), "image/jpg");
							multipartEntity.addPart("image", fileBody);

							requestDefault.setEntity(multipartEntity);
						} else {
							List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
							while (enu.hasMoreElements()) {
								String key = enu.nextElement();
								String value = (String) paramsTamble.get(key);
								paramsList.add(new BasicNameValuePair(key, value));
							}
							requestDefault.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));
						}
					}
					if(requestUrl.contains("?")){
						requestDefault.setURI(new URI(requestUrl+"&clienttype=android"));
					}else {
						requestDefault.setURI(new URI(requestUrl+"?clienttype=android"));
					}
					if (request.getToken() != null) {
						requestDefault.setHeader("Authorization", HEADER_PREFIX
								+ ServiceContainer.getInstance().getAppStateService().getAccessToken());
					}
					break;
				}
				// Captured as final so the cancel handle can reach the request after run() has
				// moved on.
				final HttpRequestBase base = requestBase;
				listener.onRequestGetControl(new RequestControl() {

					@Override
					public void cancel() {
						// stop request
						try {
							// abort() runs on its own short-lived thread, so cancel() returns
							// without waiting for it. The blocked execute() then fails and is
							// reported through onRequestError.
							new Thread(new Runnable() {

								@Override
								public void run() {
									base.abort();
								}
							}).start();
						} catch (Exception e) {
							// ignore
						}
					}
				});

				Log.d("lalala", "lalala" + "+" + "before_execute");
				// Blocks the pool thread until response headers arrive or the request is aborted.
				HttpResponse httpResponse = client.execute(base);
				Log.d("lalala", "lalala" + "+" + "after_execute");
				HttpResult httpResult = null;
				int httpStatus = httpResponse.getStatusLine().getStatusCode();
				// Only 204, 400, 401 and 403 get special handling. Any other status, including
				// 5xx, goes on to body parsing.
				switch (httpStatus) {
				case HttpStatus.SC_NO_CONTENT:
					//返回204状态码
					try {
						LogSolroZa.e("[HttpOpenApiRequestHandler]", base.getURI().toString() + HttpStatus.SC_NO_CONTENT
								+ "_SC_NO_CONTENT");
						if (base instanceof HttpDelete) {
							((HttpDelete) base).toString();
						}
						// A 204 is reported as an empty DeleteResult whatever the method.
						// Returning here still runs the finally block, which then calls
						// onRequestComplete.
						listener.onRequestResult(new DeleteResult());
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// A 400 or 403 becomes an exception only when the response carries a
				// WWW-Authenticate header. Otherwise its body is parsed like any other.
				case HttpStatus.SC_BAD_REQUEST:
					Header[] headersWWW = httpResponse.getAllHeaders();
					for (Header header : headersWWW) {
						if (header.getName().equals("WWW-Authenticate")) {
							throw new SolrozaOpenAPIException(HttpStatus.SC_BAD_REQUEST, "invalid_request");
						}
					}
					break;
				// Whether or not the refresh succeeds, a 401 ends in a 401 exception, either
				// inside this branch or from the check just below. A successful refresh makes the
				// finally block eligible for a re-run that uses the new token.
				case HttpStatus.SC_UNAUTHORIZED:
					
					// 401：尝试刷新token
					if (reFreshToken()) {
						Log.e("reFreshToken", "reFreshToken:" + true);
						throw new SolrozaOpenAPIException(HttpStatus.SC_UNAUTHORIZED, HttpOpenApiRequestHandler.this.context.getString(R.string.error_message_openapi_401));
					} else {
						Log.e("reFreshToken", "reFreshToken:" + false);
						// 保持登录状态：未登录 修改为未登录状态
						if (ServiceContainer.getInstance().getAppStateService().isStaySignIn(context)) {
							NotificationUtil.logout(context);
						}
					}
					break;
				case HttpStatus.SC_FORBIDDEN:
					Header[] headersWWW2 = httpResponse.getAllHeaders();
					for (Header header : headersWWW2) {
						if (header.getName().equals("WWW-Authenticate")) {
							throw new SolrozaOpenAPIException(HttpStatus.SC_FORBIDDEN, "insufficient_scope");
						}
					}
					break;
				default:
					break;
				}
				// Reached on a 401 only after a failed refresh. It makes sure the listener never
				// sees a 401 body parsed as a result.
				if(httpStatus == 401){
					Log.e("401", requestUrl + "401 null");
					throw new SolrozaOpenAPIException(HttpStatus.SC_UNAUTHORIZED,
							HttpOpenApiRequestHandler.this.context.getString(R.string.error_message_openapi_401));
				}
				InputStream input = httpResponse.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(input, HTTP.UTF_8));
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				Log.e("getResult", "getResult" + requestUrl);
				Log.e("getResult", "getResult" + buffer.toString());
				// JSON-declared requests are streamed straight to their parser. All others go
				// through the fallback chain in handleResult.
				if (request.isJsonResult()) {
					JsonReader jr = new JsonReader(new StringReader(buffer.toString()));
					httpResult = request.getParser().parseReaderResult(jr);
				} else {
					httpResult = handleResult(buffer.toString());
				}
				// A null from the parser or from the fallback chain is reported as a
				// SolrozaException with code 0.
				if (httpResult == null) {
					LogSolroZa.e("[HttpOpenApiRequestHandler]", requestUrl + "_return:" + buffer.toString());
					throw new SolrozaException(0);
				} else {
					listener.onRequestResult(httpResult);
				}

			} catch (Exception e) {
				ex = e;
				logRequest(requestBase);
				LogSolroZa.e("[HttpOpenApiRequestHandler]", requestUrl + "_exception:", e);
				e.printStackTrace();
			} finally {
				// Runs on every path, so this client cannot be reused afterwards.
				client.getConnectionManager().shutdown();
				// Only a SolrozaOpenAPIException can trigger a re-run. Any other exception goes
				// straight to onRequestError.
				if(ex!=null&&ex instanceof SolrozaOpenAPIException){
					// 保持登录且状态码为401时重新发起请求
					if(!retried&&ServiceContainer.getInstance().getAppStateService().isStaySignIn(context)&&((SolrozaOpenAPIException) ex).getCode()==401){
						retried = true;
						client = SSLSocketFactoryEx.getNewHttpClient();
						// Re-queues this same processor, so run() starts over and rebuilds the
						// URL, body and header. The listener gets neither an error nor completion
						// for this attempt.
						service.execute(this);
					}else {
						Log.e("shutdown", "shutdown1");
						listener.onRequestError(ex);
					}
				}else if (ex != null) {
					Log.e("shutdown", "shutdown2");
					listener.onRequestError(ex);
				} else {
					Log.e("shutdown", "shutdown3");
					listener.onRequestComplete();
				}
			}
		}

		/**
		 * Tries the interpretations in a fixed order: numeric error code, OpenAPI error object,
		 * JSON array, JSON object, parser-specific code result, then XML. The first non-null wins.
		 * Error checks come first, so an error body is thrown before any success parser can accept
		 * it.
		 */
		private HttpResult handleResult(String result) throws SolrozaException, SolrozaOpenAPIException {
			SolrozaException e = handleException(result);
			if (e != null) {
				LogSolroZa.e("[HttpOpenApiRequestHandler]", requestUrl + "_return:" + result);
				throw e;
			}
			SolrozaOpenAPIException es = handleOpenAPIException(result);
			if (es != null) {
				LogSolroZa.e("[HttpOpenApiRequestHandler]", requestUrl + "_return:" + result);
				throw es;
			}
			// Each handler returns null on its own parse failure, so a body that fails every step
			// yields null and run() turns that into a SolrozaException.
			HttpResult httpResult = handleJSONArray(result);
			if (httpResult == null) {
				httpResult = handleJSON(result);
				if (httpResult == null) {
					httpResult = handleCodeResult(result);
					if (httpResult == null) {
						httpResult = handleXML(result);
						if (httpResult == null) {
							httpResult = null;
						}
					}
				}
			}
			return httpResult;
		}

		/**
		 * Only a body that is a plain integer counts. For example, "1002" is passed to
		 * parser.parseExceptions(1002), while "ok" fails parseInt and yields null.
		 */
		private SolrozaException handleException(String result) throws SolrozaException {
			SolrozaException e = null;
			try {
				int code = Integer.parseInt(result);
				e = request.getParser().parseExceptions(code);
			} catch (NumberFormatException ex) {
				e = null;
			}
			return e;
		}

		/**
		 * Maps the body onto SolrozaOpenAPIException with Gson. A body that Gson cannot map yields
		 * null. So does a result with code 0 and no message, e.g. "{}". Known codes get a
		 * localized message from resources.
		 */
		private SolrozaOpenAPIException handleOpenAPIException(String result) throws SolrozaOpenAPIException {

			SolrozaOpenAPIException es = null;
			try {
				Gson gson = new Gson();
				es = gson.fromJson(result, SolrozaOpenAPIException.class);
				LogSolroZa.e("[HttpOpenApiRequestHandler]", requestUrl + "_ErrorCode:" + es.getCode());
			} catch (Exception ex) {
				es = null;
			}
			// A code of 0 with a null message is taken as "not an error body", so success JSON
			// objects pass on to the later handlers.
			if (es == null || (es.getCode() == 0 && es.getMessage() == null)) {
				es = null;
			} else {
				// If a resource lookup or logout throws, the body is treated as not an error at
				// all.
				try {
					switch (es.getCode()) {
					case 401:
						es.setMessage(context.getString(R.string.error_message_openapi_401));
						// A 401 inside a body also logs a stay-signed-in user out. It does not
						// refresh the token.
						if (ServiceContainer.getInstance().getAppStateService().isStaySignIn(context)) {
							NotificationUtil.logout(context);
						}
						break;
					case 403:
						es.setMessage(context.getString(R.string.error_message_openapi_403));
						break;
					case 404:
						es.setMessage(context.getString(R.string.error_message_openapi_404));
						break;
					case 405:
						es.setMessage(context.getString(R.string.error_message_openapi_405));
						break;
					case 409:
						// For 409 a message sent by the server is kept. The resource text is used
						// only when none came.
						if (es.getMessage() == null) {
							es.setMessage(context.getString(R.string.error_message_openapi_409));
						}
						break;
					case 507:
						es.setMessage(context.getString(R.string.error_message_openapi_507));
						break;
					default:
						// 507 has its own text above. Any other 5xx gets the generic text, and
						// codes outside 500–599 keep the server's message. For example, 502 gets
						// the 5xx text, and 418 is left unchanged.
						if (es.getCode() >= 500 && es.getCode() < 600) {
							es.setMessage(context.getString(R.string.error_message_openapi_5xx));
						}
						break;
					}
				} catch (Exception e) {
					es = null;
				}
			}
			return es;
		}

		/**
		 * A body that is not a JSON object yields null so the chain can go on. A null from the
		 * parser also passes on.
		 */
		private HttpResult handleJSON(String result) {
			HttpResult httpResult = null;
			try {
				JSONObject jsonObject = new JSONObject(result);
				httpResult = request.getParser().parseJSONResult(jsonObject);
			} catch (JSONException e) {
				httpResult = null;
			}
			return httpResult;
		}

		/**
		 * Tried before the JSON-object handler. A body starting with "[" is read as an array, and
		 * an object body fails here and falls through.
		 */
		private HttpResult handleJSONArray(String result) {
			HttpResult httpResult = null;
			try {
				JSONArray jsonArray = new JSONArray(result);
				httpResult = request.getParser().parseJSONArrayResult(jsonArray);
			} catch (JSONException e) {
				httpResult = null;
			}
			return httpResult;
		}

		/**
		 * Parses with a default DocumentBuilderFactory. Any exception, including one from the
		 * parser's parseXMLResult, gives null.
		 */
		private HttpResult handleXML(String result) {
			HttpResult httpResult = null;
			try {
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				Document doc = builder.parse(new InputSource(new StringReader(result)));
				httpResult = request.getParser().parseXMLResult(doc);
			} catch (Exception e) {
				httpResult = null;
			}
			return httpResult;
		}

		/**
		 * Used only when the parser reports hasCodeResult(). Otherwise it returns null and XML is
		 * tried next.
		 */
		private HttpResult handleCodeResult(String result) {
			HttpResult httpResult = null;
			try {
				if (request.getParser().hasCodeResult()) {
					httpResult = request.getParser().parseCodeResult(result);
				}
			} catch (Exception e) {
				httpResult = null;
			}
			return httpResult;
		}

		/**
		 * Records method, URI and parameter names for failure logs. Parameter values are left out.
		 * Nothing is logged when the request was never built.
		 */
		private void logRequest(HttpRequestBase base) {
			if (base != null) {
				StringBuilder requestInfo = new StringBuilder();
				if (base.getMethod() != null) {
					requestInfo.append("__Method:").append(base.getMethod());
				}
				if (base.getURI() != null) {
					requestInfo.append("__URI:").append(base.getURI());
				}
				if (request.getParameters() != null) {
					requestInfo.append("__Parameter:");
					Hashtable<String, String> query = request.getParameters();
					Iterator<String> iter = query.keySet().iterator();
					while (iter.hasNext()) {
						String key = iter.next();
						requestInfo.append(key).append(";");
					}
				}
				LogSolroZa.i("[HttpOpenApiRequestHandler]", requestInfo.toString());
			}
		}
	}
}
