/*
 * Sends a POST through an HTTP client built for each call, reads the response body as UTF-8 text
 * and turns it into an HttpResult through the request's HttpResultParser, reporting each stage to
 * an IHttpListener. doRequest and doUpLoadRequest each store the request in a shared field, which
 * the private handle methods and logRequest then read, so overlapping calls on one instance would
 * overwrite each other's client and request. For text results, handleResult tries a numeric error
 * code first, then the parser's own code format, then XML, then a JSON object, then a JSON array,
 * and keeps the first non-null result. Any exception, including a null result, goes to
 * onRequestError after the client's connection manager is shut down.
 */
package com.jd.solroza.services.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.sync.task.SyncTask;
import com.jd.util.LogSolroZa;
import com.jd.util.PhoneUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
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

@SuppressWarnings("deprecation")
public class HttpRequestSyncHandler {
	/**
	 * Boundary used by both multipart entities to separate the form fields from the image part in
	 * the request body.
	 */
	static final String BOUNDARY = "----------ThIs_Is_tHe_bouNdaRY_$";

	/**
	 * The context is neither stored nor used; each request builds its own client.
	 */
	public HttpRequestSyncHandler(Context context) {
	}

	/**
	 * The order matters because a body that parses as an integer, such as "401", is first offered
	 * to parseExceptions. If the parser maps that code, the exception is thrown; otherwise the
	 * body falls through to the other handlers. The method returns null when every handler yields
	 * null, and both callers turn that into SolrozaException(0).
	 */
	private HttpResult handleResult(String result) throws SolrozaException {
		SolrozaException ex = handleException(result);
		if (ex != null) {
			LogSolroZa.e("[HttpRequestSyncHandler]",
					request.getRequestURL() + "_return:" + result);
			throw ex;
		}
		HttpResult rs = handleCodeResult(result);
		if (rs != null) {
			return rs;
		}
		rs = handleXML(result);
		if (rs != null) {
			return rs;
		}
		rs = handleJSON(result);
		if (rs != null) {
			return rs;
		}
		rs = handleJSONArray(result);
		if (rs != null) {
			return rs;
		}
		return null;
	}

	/**
	 * Only bodies that are entirely an integer reach the parser; anything Integer.parseInt
	 * rejects, such as "12.5" or JSON text, yields null, which means no error.
	 */
	private SolrozaException handleException(String result)
			throws SolrozaException {
		try {
			int code = Integer.parseInt(result);
			return request.getParser().parseExceptions(code);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * A JSONException from the constructor means the body is not an object, so null is returned
	 * and the next handler is tried; exceptions of other types from the parser propagate to the
	 * caller.
	 */
	private HttpResult handleJSON(String result) {
		try {
			JSONObject jo = new JSONObject(result);
			return request.getParser().parseJSONResult(jo);
		} catch (JSONException e) {
			return null;
		}

	}

	/**
	 * Reached only after the object attempt returned null, so a body starting with "[" ends up
	 * here.
	 */
	private HttpResult handleJSONArray(String result) {
		try {
			JSONArray jo = new JSONArray(result);
			return request.getParser().parseJSONArrayResult(jo);
		} catch (JSONException e) {
			return null;
		}

	}

	/**
	 * Any failure, from building the parser to parseXMLResult itself, becomes null, so a body that
	 * is not XML silently falls through to the JSON handlers.
	 */
	private HttpResult handleXML(String result) {
		try {
			DocumentBuilderFactory domfac = DocumentBuilderFactory
					.newInstance();
			// 禁止解析外部实体；解析器不支持时忽略
			try {
				domfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
				domfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
			}
			// Entity references are left unexpanded in the DOM that is handed to parseXMLResult.
			domfac.setExpandEntityReferences(false);
			Document doc;
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(result));
			doc = dombuilder.parse(is);
			return request.getParser().parseXMLResult(doc);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The parser is asked only when it declares hasCodeResult, and any exception inside
	 * parseCodeResult is swallowed and treated as no match.
	 */
	private HttpResult handleCodeResult(String result) {
		try {
			if (request.getParser().hasCodeResult()) {
				return request.getParser().parseCodeResult(result);
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Replaced by every doRequest or doUpLoadRequest call and shut down in that call's finally
	 * block.
	 */
	HttpClient client;

	IHttpListener listener;
	/**
	 * Set at the start of each request and read by the handle methods and logRequest.
	 */
	HttpRequest request;

	/**
	 * The parameters are sent as a urlencoded form, or as multipart with the upload file under the
	 * part name "image". Before sending, clienttype=android is appended to the URL. The whole
	 * response is read and parsed, and the listener gets either the result followed by complete,
	 * or the error. When isJsonResult is true, the text goes to parseReaderResult through a
	 * JsonReader instead of handleResult.
	 */
	public void doRequest(final HttpRequest request,
			final IHttpListener listener, final SyncTask task) {
		client = SSLSocketFactoryEx.getNewHttpClient();
		this.request = request;
		if (listener != null) {
			listener.onRequestStart();
		}
		Exception exception = null;
		final HttpPost post = new HttpPost();
		try {
			Log.i("url", "11" + request.getRequestURL());
			StringBuffer result = new StringBuffer();
			post.setHeader("user-agent", "Android_v"+PhoneUtil.getAndroidVersionName());
			// With null parameters no entity is set and the POST has no body, even when an upload
			// file exists.
			final Hashtable<String, String> params = request.getParameters();
			if (params != null) {
				Enumeration<String> iterator = params.keys();

				String key;
				if (request.getUploadFile() != null) {
					MultipartEntity reqEntity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY,
							Charset.forName("UTF-8"));
					while (iterator.hasMoreElements()) {
						key = iterator.nextElement();
						String val = params.get(key);
						reqEntity.addPart(key, new StringBody(val, Charset.forName("UTF-8")));
					}
					FileBody bin = new FileBody(request.getUploadFile(),
							"image/jpg");
					reqEntity.addPart("image", bin);
					post.setEntity(reqEntity);
				} else {
					// Progress 20 is reported only in the form branch, and through the task rather
					// than the listener.
					if (task != null) {
						task.updateProgress(20);
					}
					List<NameValuePair> values = new ArrayList<NameValuePair>();
					while (iterator.hasMoreElements()) {
						key = iterator.nextElement();
						String val = params.get(key);
						values.add(new BasicNameValuePair(key, val));
					}
					post.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
				}
			}
			// The separator depends on whether a query already exists: "a/b?x=1" becomes
			// "a/b?x=1&clienttype=android", while "a/b" becomes "a/b?clienttype=android".
			if (request.getRequestURL().contains("?")) {
				post.setURI(new URI(request.getRequestURL() + "&clienttype=android"));
			}else{
				post.setURI(new URI(request.getRequestURL() + "?clienttype=android"));
			}
			
			// The control lets the caller cancel the request; abort runs on a new thread so that
			// cancel returns at once instead of waiting on the connection.
			listener.onRequestGetControl(new RequestControl() {

				@Override
				public void cancel() {
					try {
						new Thread(new Runnable() {
							/**
							 * 中止网络请求
							 */
							@Override
							public void run() {
								post.abort();
							}
						}).start();
					} catch (Exception e) {
					}
				}
			});

			HttpResponse response = client.execute(post);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			String oneLine = null;
			// readLine strips line terminators, so multi-line XML or JSON is joined into one line
			// before it is parsed.
			while ((oneLine = reader.readLine()) != null) {
				result.append(oneLine);
			}

			Log.w("getResult", "getResult" + request.getRequestURL());
			Log.w("getResult", "getResult" + result.toString());

			HttpResult rs = null;
			if (!request.isJsonResult()) {
				rs = handleResult(result.toString());
			} else {
				JsonReader jr = new JsonReader(new StringReader(
						result.toString()));
				rs = request.getParser().parseReaderResult(jr);
			}

			// A null result from either path becomes SolrozaException(0), so it reaches
			// onRequestError like any other failure.
			if (rs == null) {
				LogSolroZa.e("[HttpRequestSyncHandler]", request.getRequestURL()
						+ "_return:" + result.toString());
				throw new SolrozaException(0);
			} else {
				listener.onRequestResult(rs);
				listener.onRequestComplete();
			}
		} catch (Exception e) {
			// The exception is kept so that finally can report it after the client has been shut
			// down.
			exception = e;
			logRequest(post);
			LogSolroZa.e("[HttpRequestSyncHandler]", request.getRequestURL()
					+ "_exception:", e);
			e.printStackTrace();
		} finally {
			// Runs after both success and failure, so connections are released before the error
			// callback.
			client.getConnectionManager().shutdown();
			if (exception != null) {
				listener.onRequestError(exception);
			}
		}
	}

	/**
	 * The last whole progress percentage seen by the upload listener; it starts at 30 and is reset
	 * to 20 at the start of each multipart upload.
	 */
	private int ex_progress = 30;
	/**
	 * Byte length of the whole multipart entity, which the progress listener divides by.
	 */
	private long totalSize = 0;

	/**
	 * Follows the same flow as doRequest, with three differences: CustomMultipartEntity reports
	 * upload progress to the listener, clienttype is not appended to the URL, and JSON results are
	 * streamed straight from the response reader into the JsonReader.
	 */
	public void doUpLoadRequest(final HttpRequest request,
			final IHttpListener listener, final SyncTask task) {
		client = SSLSocketFactoryEx.getNewHttpClient();
		this.request = request;
		if (listener != null) {
			listener.onRequestStart();
		}
		Exception exception = null;
		final HttpPost post = new HttpPost();
		try {
			Log.i("url", "11" + request.getRequestURL());
			StringBuffer result = new StringBuffer();
			post.setHeader("user-agent", "Android_v"+PhoneUtil.getAndroidVersionName());

			final Hashtable<String, String> params = request.getParameters();
			if (params != null) {
				Enumeration<String> iterator = params.keys();

				String key;
				if (request.getUploadFile() != null) {
					totalSize = 0;
					ex_progress = 20;
					CustomMultipartEntity reqEntity = new CustomMultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY,
							Charset.forName("UTF-8"),
							new CustomMultipartEntity.ProgressListener() {
								@Override
								public void transferred(long num) {
									if (task != null) {
										// Maps bytes sent into the range 20 to 89; for example,
										// 500 of 1000 bytes gives 0.5*69+20 = 54.5, so ex_progress
										// becomes 54. The listener is told only when the whole
										// value changes and is a multiple of 9, which gives 27,
										// 36, 45, 54, 63, 72 and 81, and only when a task was
										// given.
										double progressSize = (((float)num/(float)totalSize)*69.0)+20.0;
										
										if (ex_progress != ((int)progressSize)) {
											ex_progress = (int)progressSize;
											if (ex_progress%9==0) {
												listener.onRequestUpdateProgress((int) progressSize);
											}
										}
									}
								}
							});
					while (iterator.hasMoreElements()) {
						key = iterator.nextElement();
						String val = params.get(key);
						reqEntity.addPart(key, new StringBody(val, Charset.forName("UTF-8")));
					}
					FileBody bin = new FileBody(request.getUploadFile(),
							"image/jpg");
					reqEntity.addPart("image", bin);
					// Read after every field and the file have been added so the length covers
					// them all; it must be set before execute sends the body and calls
					// transferred.
					totalSize = reqEntity.getContentLength();
					post.setEntity(reqEntity);
				} else {
					List<NameValuePair> values = new ArrayList<NameValuePair>();
					while (iterator.hasMoreElements()) {
						key = iterator.nextElement();
						String val = params.get(key);
						values.add(new BasicNameValuePair(key, val));
					}
					post.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
				}
			}
			// The URL is used unchanged here, without the clienttype parameter.
			post.setURI(new URI(request.getRequestURL()));
			
			listener.onRequestGetControl(new RequestControl() {

				@Override
				public void cancel() {
					try {
						new Thread(new Runnable() {
							/**
							 * 中止网络请求
							 */
							@Override
							public void run() {
								post.abort();
							}
						}).start();
					} catch (Exception e) {
					}
				}
			});
			
			HttpResponse response = client.execute(post);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			String oneLine = null;
			HttpResult rs = null;
			// In the text branch the body is joined line by line. The JSON branch consumes the
			// reader directly and leaves result empty, so the null-result log shows no body.
			if (!request.isJsonResult()) {
				while ((oneLine = reader.readLine()) != null) {
					result.append(oneLine);
				}
				rs = handleResult(result.toString());
			} else {
				JsonReader jr = new JsonReader(reader);
				rs = request.getParser().parseReaderResult(jr);
			}

			if (rs == null) {
				LogSolroZa.e("[HttpRequestSyncHandler]", request.getRequestURL()
						+ "_return:" + result.toString());
				throw new SolrozaException(0);
			} else {
				listener.onRequestResult(rs);
				listener.onRequestComplete();
			}
		} catch (Exception e) {
			exception = e;
			logRequest(post);
			LogSolroZa.e("[HttpRequestSyncHandler]", request.getRequestURL()
					+ "_exception:", e);
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
			if (exception != null) {
				listener.onRequestError(exception);
			}
		}
	}

	/**
	 * Logs the method, the URI and the parameter names only, not their values. It is called from
	 * the catch blocks and reads the shared request field.
	 */
	private void logRequest(HttpRequestBase rqb) {
		if (rqb != null) {
			StringBuilder sb = new StringBuilder();
			if (rqb.getMethod() != null) {
				sb.append("__Method:").append(rqb.getMethod());
			}
			if (rqb.getURI() != null) {
				sb.append("__URI:").append(rqb.getURI());
			}

			if (request.getParameters() != null) {
				sb.append("__Parameter:");
				Hashtable<String, String> ht = request.getParameters();
				Iterator<String> it = ht.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					sb.append(key).append(";");
				}
			}

			LogSolroZa.i("[HttpRequestHandler]", sb.toString());
		}
	}

}
