/*
 * Sends authenticated HTTP requests to a file-storage REST service for an upload workflow. It can
 * create a folder, move items, check existence and lock state, upload a whole file as multipart,
 * do a quick upload from form fields, fetch an upload location, resume a chunked upload from a
 * server-reported offset, and delete. Each call builds a fresh HttpClient from SSLSocketFactoryEx,
 * adds a Bearer token and an Android user-agent, and shuts down that client's connection manager
 * in finally (item shuts its client only on the paths that leave through the loop or the non-200
 * branch). On a 401 response a method calls reFreshToken, which stores a new access token, and
 * then calls itself again with the same arguments. If the refresh fails, the method may log the
 * user out and throws an exception that its own catch turns into an error. mkDir returns its
 * result; the other public methods report through UCallBack.handleResult or handleError.
 */
package com.jd.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import business.solroza.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.beans.fileLock;
import com.jd.solroza.login.LoginResult;
import com.jd.solroza.login.RefreshTokenParameters;
import com.jd.solroza.login.RefreshTokenRequest;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.services.SolrozaOpenAPIException;
import com.jd.solroza.services.http.CustomMultipartEntity;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.RequestControl;
import com.jd.solroza.services.http.SSLSocketFactoryEx;
import com.jd.upload.interf.UCallBack;
import com.jd.upload.pojo.ErrorsInfo;
import com.jd.upload.pojo.ExistInfo;
import com.jd.upload.pojo.HttpRequest;
import com.jd.upload.pojo.OffsetInfo;
import com.jd.upload.pojo.UriInfo;
import com.jd.util.LogSolroZa;
import com.jd.util.NotificationUtil;
import com.jd.util.PhoneUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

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
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless apart from the Context, so any number of calls may run on separate threads. Each
 * public method blocks until its HTTP exchange finishes, so callers must not use the main thread.
 */
@SuppressLint("NewApi")
public class ResourceSyncHandler {

	/**
	 * Used for string resources, the root folder id, the stay-signed-in check, logout and the
	 * stored login credentials read by reFreshToken.
	 */
	Context context;

	/**
	 * Multipart boundary handed to CustomMultipartEntity in upload. It separates the text fields
	 * from the file part in the request body, so it must not occur inside any part's content.
	 */
	static final String BOUNDARY = "----------ThIs_Is_tHe_bouNdaRY_$";

	public ResourceSyncHandler(Context context) {
		this.context = context;
	}

	/**
	 * Posts the parameters' toString as a UTF-8 body and maps the status to a result. 200 is
	 * parsed as FolderInfo. 304 yields an existing folder found locally or on the server. Any
	 * other status is parsed as ErrorsInfo. Exceptions, including a failed token refresh, come
	 * back as an ErrorsInfo with code -1 rather than being thrown.
	 */
	public HttpResult mkDir(HttpRequest request) {
		// The class-wide lock makes folder creation run one call at a time across all instances.
		// Java monitors are reentrant, so the retry at the 401 branch re-enters without blocking.
		synchronized (ResourceSyncHandler.class) {
			HttpPost httpPost = null;
			HttpResult result = null;
			HttpClient httpClient = SSLSocketFactoryEx.getNewHttpClient();
			try {
				httpPost = new HttpPost(request.getRequestURL());
				LogSolroZa.e("getRequestURL", request.getRequestURL());
				LogSolroZa.e("getParamerters", request.getParamerters()
						.toString());
				StringEntity entity = new StringEntity(request
						.getParamerters().toString(), HTTP.UTF_8);
				httpPost.setEntity(entity);
				httpPost.setHeader("Authorization", "Bearer "
						+ ServiceContainer.getInstance().getAppStateService()
								.getAccessToken());
				httpPost.setHeader("user-agent",
						"Android_v"
								+ PhoneUtil.getAndroidVersionName());

				HttpResponse response = httpClient.execute(httpPost);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					Gson mGson = new Gson();
					String rs = EntityUtils.toString(response.getEntity());
					result = mGson.fromJson(rs, FolderInfo.class);
				} else if (statusCode == 401) {
					// 刷新token
					if (reFreshToken()) {
						Log.e("reFreshToken", "reFreshToken:true");
						// Headers are rebuilt inside the retry, so it sends the token that
						// reFreshToken just stored.
						result = this.mkDir(request);
					} else {
						Log.e("reFreshToken", "reFreshToken:false");
						if (ServiceContainer.getInstance().getAppStateService()
								.isStaySignIn(context)) {
							NotificationUtil.logout(context);
						}
						SolrozaOpenAPIException ex = new SolrozaOpenAPIException(
								statusCode, context
										.getString(R.string.error_message_openapi_401));
						// Thrown inside the try, so the catch below turns it into an ErrorsInfo
						// whose message starts with "MKdir Error::".
						throw ex;
					}
				} else if (304 == statusCode) {

					// On 304 the folder is taken as already present, and the method looks for it
					// by its fixed name under the stored root folder id.
					String rootId = ServiceContainer.getInstance()
							.getAppStateService().getRootDirId(context);
					result = ServiceContainer.getInstance()
							.getDMVController(context)
							.queryFolderByFolderIdFolderName(rootId, 0, "手机备份");
					if (result == null) {
						// Falls back to searching the server listing of parent "0" when the local
						// lookup finds nothing. This can still give null.
						result = this.item("0", "手机备份");
					}

				} else {
					Gson mGson = new Gson();
					String entityString = EntityUtils.toString(response
							.getEntity());
					LogSolroZa.e("entityString", entityString);
					ErrorsInfo eInfo = mGson.fromJson(entityString,
							ErrorsInfo.class);
					// Returning from inside try still runs the finally block, so the request is
					// aborted and the client shut down.
					return eInfo;
				}
			} catch (Exception e) {
				// Code -1 marks a failure raised on the device, as opposed to an error body sent
				// by the server.
				ErrorsInfo eInfo = new ErrorsInfo();
				eInfo.setCode(-1);
				eInfo.setErrorCode(null);
				eInfo.setMessage("MKdir Error::" + e.getMessage());
				eInfo.setStatus(null);
				eInfo.setMoreInfoUrl(null);
				eInfo.setErrors(null);
				return eInfo;
			} finally {
				if (httpPost != null) {
					httpPost.abort();
				}
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}
	}

	// Pages through the subfolders of parentID looking for one named file_name
	private FolderInfo item(String parentID, String file_name) {
		// Stays null unless some page contains a folder whose name equals file_name exactly. The
		// comparison is case-sensitive.
		FolderInfo result = null;
		StringBuilder sb = new StringBuilder();
		sb.append(
				ServiceContainer.getInstance().getAppStateService()
						.getResourceServer(context)).append("api/v1/folders/");
		sb.append(parentID).append("/items");
		sb.append("?");
		// The query ends with "offset=", so each pass of the loop appends the current numeric
		// offset to form that page's URL.
		sb.append("clienttype=android&folderOnly=true&limit=200&offset=");

		HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
		// Set once a page holds fewer than 200 entries, meaning it is the last page. For example,
		// with 450 folders the offsets are 0, 200 and 400, and the third page returns 50 entries,
		// which ends the loop.
		boolean isOverZero = false;
		int offset = 0;
		while (!isOverZero) {
			HttpGet get = null;
			try {
				String url = sb.toString() + offset;
				get = new HttpGet(url);
				get.setHeader("Authorization", "Bearer "
						+ ServiceContainer.getInstance().getAppStateService()
								.getAccessToken());
				get.setHeader("user-agent",
						"Android_v"
								+ PhoneUtil.getAndroidVersionName());
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					String resultJSONStr = EntityUtils.toString(response
							.getEntity());
					JSONObject jobj = new JSONObject(resultJSONStr);
					JSONArray arr = jobj.getJSONArray("entries");

					Gson gson = new Gson();
					// The paging decision is made before the match search. Breaking out of the for
					// loop does not stop paging when the page was full, so a match on a later page
					// replaces an earlier one.
					if (arr.length() < 200) {
						isOverZero = true;
					} else {
						offset += arr.length();
					}
					FolderInfo[] temp = gson.fromJson(arr.toString(),
							FolderInfo[].class);
					for (FolderInfo info : temp) {
						if (file_name.equals(info.getName())) {
							result = info;
							break;
						}
					}
				} else if (response.getStatusLine().getStatusCode() == 401) {
					// On a 401 the token is refreshed. If that fails, the exception thrown below
					// is caught inside this loop and the method returns null.
					if (reFreshToken()) {
						Log.e("reFreshToken", "reFreshToken:true");
						this.item(parentID, file_name);
					} else {
						Log.e("reFreshToken", "reFreshToken:false");
						if (ServiceContainer.getInstance()
								.getAppStateService()
								.isStaySignIn(context)) {
							NotificationUtil.logout(context);
						}
						SolrozaOpenAPIException ex = new SolrozaOpenAPIException(
								401,
								context.getString(R.string.error_message_openapi_401));
						throw ex;
					}
				} else {
					// Any other status ends the search with whatever was matched on earlier pages,
					// or null.
					client.getConnectionManager().shutdown();
					return result;
				}
			} catch (Exception e) {
				// Network errors, malformed JSON and a failed refresh all end the search with
				// null.
				result = null;
				return result;
			} finally {
				// One client serves every page, so each GET is aborted after its page is read,
				// which frees the connection for the next offset.
				if (get != null) {
					get.abort();
				}
			}
		}
		client.getConnectionManager().shutdown();
		return result;
	}

	/**
	 * Posts the parameters' toString as a UTF-8 body. On 200 the body is parsed as FolderInfo when
	 * isFolder is true and as FileInfo otherwise, then passed to handleResult. Other statuses
	 * except 401 are parsed as ErrorsInfo for handleError.
	 */
	public void move(HttpRequest request, boolean isFolder, final UCallBack callBack) {
		HttpPost httpPost = null;
		HttpClient httpClient = SSLSocketFactoryEx.getNewHttpClient();
		try {
			httpPost = new HttpPost(request.getRequestURL());
			StringEntity entity = new StringEntity(request.getParamerters()
					.toString(), HTTP.UTF_8);
			httpPost.setEntity(entity);
			httpPost.setHeader("Authorization", "Bearer "
					+ ServiceContainer.getInstance().getAppStateService()
							.getAccessToken());
			httpPost.setHeader("user-agent",
					"Android_v"
							+ PhoneUtil.getAndroidVersionName());

			HttpResponse response = httpClient.execute(httpPost);

			// The body is read before the status check, so the success and error branches both
			// parse this same string.
			String rs = EntityUtils.toString(response.getEntity());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Gson mGson = new Gson();
				if (isFolder) {
					FolderInfo result = mGson.fromJson(rs, FolderInfo.class);
					callBack.handleResult(result);
				} else {
					FileInfo result = mGson.fromJson(rs, FileInfo.class);
					callBack.handleResult(result);
				}
			} else if (response.getStatusLine().getStatusCode() == 401) {
				// 刷新token
				if (reFreshToken()) {
					Log.e("reFreshToken", "reFreshToken:true");
					this.move(request, isFolder, callBack);
				} else {
					Log.e("reFreshToken", "reFreshToken:false");
					if (ServiceContainer.getInstance().getAppStateService()
							.isStaySignIn(context)) {
						NotificationUtil.logout(context);
					}
					SolrozaOpenAPIException ex = new SolrozaOpenAPIException(401,
							context.getString(R.string.error_message_openapi_401));
					throw ex;
				}
			} else {
				Gson mGson = new Gson();
				ErrorsInfo eInfo = mGson.fromJson(rs, ErrorsInfo.class);
				callBack.handleError(eInfo);
			}
		} catch (Exception e) {
			LogSolroZa.e("ResourceSyncHandler:move", e.toString());
			// Also reached when the token refresh fails, because the 401 exception is thrown
			// inside the try.
			handleError(callBack ,-1, "move Exception :" + e.getMessage());
		} finally {
			if (httpPost != null) {
				httpPost.abort();
			}
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Uploads request.getFile() in one multipart POST. Each name/value parameter becomes a text
	 * part, followed by the file stream. Progress goes to callback.progress, and a 200 response is
	 * parsed as FileInfo. enc_size must not be zero, or the progress listener's division throws
	 * ArithmeticException.
	 */
	public void upload(HttpRequest request, final long enc_size,
			String path, final UCallBack callback) {

		final HttpPost post = new HttpPost();
		final HttpClient httpClient = SSLSocketFactoryEx.getNewHttpClient();
		// Registered before the request is built so the caller can abort from another thread. An
		// abort makes execute throw, and the catch reports it as an error with code -1.
		callback.cancel(new RequestControl() {
			@Override
			public void cancel() {
				post.abort();
			}
		});
		FileInputStream fin = null;
		try {

			CustomMultipartEntity entity = new CustomMultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY,
					Charset.forName("UTF-8"),
					new CustomMultipartEntity.ProgressListener() {
						// Counts 5% thresholds; a progress report is sent only when the percentage
						// exceeds i times 5.
						int i = 1;

						@Override
						public void transferred(long num) {
							// report progress in 5% steps
							long l = num * 100 / enc_size;
							if (l > i * 5) {
								callback.progress(l);
								i++;
							}
						}
					});
			LogSolroZa.e("[Upload]", request.getRequestURL());

			post.setURI(new URI(request.getRequestURL()));
			// The parameters must be a List of NameValuePair for this call. Each pair is added as
			// a UTF-8 text part ahead of the file part.
			List<NameValuePair> param = (List<NameValuePair>) request
					.getParamerters();
			for (NameValuePair nameValuePair : param) {

				entity.addPart(
						nameValuePair.getName(),
						new StringBody(nameValuePair.getValue(),
								Charset.forName("UTF-8")));
			}

			fin = new FileInputStream(request.getFile());
			// The declared part length comes from the "encfilesize" parameter, or 0 when that
			// parameter is absent. The bytes themselves are streamed from the file on disk.
			InputStreamBody isb = new InputStreamBody(fin,
					"application/octet-stream") {

				@Override
				public long getContentLength() {
					long len = 0;
					for (NameValuePair nameValuePair : param) {
						if ("encfilesize".equals(nameValuePair.getName())) {
							// A non-numeric encfilesize throws NumberFormatException while the
							// entity is written, and the catch reports it as an upload error.
							len = Long.valueOf(nameValuePair.getValue());
							break;
						}
					}
					return len;
				}
			};
			entity.addPart("file", isb);

			post.setEntity(entity);
			post.setHeader("Authorization", "Bearer "
					+ ServiceContainer.getInstance().getAppStateService()
							.getAccessToken());
			post.setHeader("user-agent",
					"Android_v"
							+ PhoneUtil.getAndroidVersionName());
			// This header carries the on-disk file length, which can differ from the encfilesize
			// value used for the part length.
			post.setHeader("content-filesize",
					String.valueOf(request.getFile().length()));

			HttpResponse response = httpClient.execute(post);

			String string = EntityUtils.toString(response.getEntity());
			LogSolroZa.e("[Upload]", request.getFile().getName() + string);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Gson gson = new Gson();
				FileInfo result = gson.fromJson(string, FileInfo.class);
				callback.handleResult(result);
			} else if (response.getStatusLine().getStatusCode() == 401) {
				// 刷新token
				if (reFreshToken()) {
					Log.e("reFreshToken", "reFreshToken:true");
					// The retry opens a new stream and builds a new entity. The stream opened here
					// is closed by this call's finally.
					this.upload(request, enc_size, path, callback);
				} else {
					Log.e("reFreshToken", "reFreshToken:false");
					if (ServiceContainer.getInstance().getAppStateService()
							.isStaySignIn(context)) {
						NotificationUtil.logout(context);
					}
					SolrozaOpenAPIException ex = new SolrozaOpenAPIException(401,
							context.getString(R.string.error_message_openapi_401));
					throw ex;
				}
			} else {
				Gson mGson = new Gson();
				ErrorsInfo eInfo = mGson.fromJson(string, ErrorsInfo.class);
				callback.handleError(eInfo);
			}
		} catch (Exception e) {
			LogSolroZa.e("ResourceSyncHandler:upload", e.toString());
			handleError(callback ,-1, "Upload Exception :" + e.getMessage());
		} finally {
			if (post != null) {
				post.abort();
			}
			// Close failures are ignored because the response has already been handled or
			// reported.
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
				}
			}
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Issues a GET to the request URL. On 200 the body is parsed as fileLock and passed to
	 * handleResult. An empty body or malformed JSON passes null instead.
	 */
	public void isLock(HttpRequest request, final UCallBack callBack) {
		HttpGet get = new HttpGet();
		final HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
		try {
			get.setURI(new URI(request.getRequestURL()));
			get.setHeader("Authorization", "Bearer "
					+ ServiceContainer.getInstance().getAppStateService()
							.getAccessToken());
			get.setHeader("user-agent",
					"Android_v"
							+ PhoneUtil.getAndroidVersionName());
			// The cancel hook is registered after the headers are set and before execute, so an
			// abort interrupts only the network exchange.
			callBack.cancel(new RequestControl() {
				@Override
				public void cancel() {
					get.abort();
				}
			});

			HttpResponse response = client.execute(get);
			String result = EntityUtils.toString(response.getEntity());

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				fileLock exist = null;
				if (!TextUtils.isEmpty(result)) {
					try {
						Gson mGson = new Gson();
						exist = mGson.fromJson(result, fileLock.class);
					} catch (JsonSyntaxException e) {
					}
				}
				callBack.handleResult(exist);
			} else if (response.getStatusLine().getStatusCode() == 401) {
				if (reFreshToken()) {
					Log.e("reFreshToken", "reFreshToken:true");
					this.isLock(request, callBack);
				} else {
					Log.e("reFreshToken", "reFreshToken:false");
					if (ServiceContainer.getInstance().getAppStateService()
							.isStaySignIn(context)) {
						NotificationUtil.logout(context);
					}
					SolrozaOpenAPIException ex = new SolrozaOpenAPIException(401,
							context.getString(R.string.error_message_openapi_401));
					throw ex;
				}
			} else {
				Gson mGson = new Gson();
				ErrorsInfo eInfo = mGson.fromJson(result, ErrorsInfo.class);
				callBack.handleError(eInfo);
			}
		} catch (Exception e) {
			LogSolroZa.e("ResourceSyncHandler:isLock", e.toString());
			handleError(callBack ,-1, "isLock Exception :" + e.getMessage());
		} finally {
			if (get != null) {
				get.abort();
			}
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Issues a GET to the request URL. On 200 the raw body is wrapped in ExistInfo unparsed,
	 * leaving its meaning to the callback. Other statuses except 401 are parsed as ErrorsInfo.
	 */
	public void exist(HttpRequest request, final UCallBack callback) {
		HttpGet get = new HttpGet();
		final HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
		try {
			get.setURI(new URI(request.getRequestURL()));
			get.setHeader("Authorization", "Bearer "
					+ ServiceContainer.getInstance().getAppStateService()
							.getAccessToken());
			get.setHeader("user-agent",
					"Android_v"
							+ PhoneUtil.getAndroidVersionName());
			callback.cancel(new RequestControl() {
				@Override
				public void cancel() {
					get.abort();
				}
			});

			HttpResponse response = client.execute(get);
			String result = EntityUtils.toString(response.getEntity());

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				ExistInfo exist = new ExistInfo();
				exist.setData(result);
				callback.handleResult(exist);
			} else if (response.getStatusLine().getStatusCode() == 401) {
				if (reFreshToken()) {
					Log.e("reFreshToken", "reFreshToken:true");
					this.exist(request, callback);
				} else {
					Log.e("reFreshToken", "reFreshToken:false");
					if (ServiceContainer.getInstance().getAppStateService()
							.isStaySignIn(context)) {
						NotificationUtil.logout(context);
					}
					SolrozaOpenAPIException ex = new SolrozaOpenAPIException(401,
							context.getString(R.string.error_message_openapi_401));
					throw ex;
				}
			} else {
				Gson mGson = new Gson();
				ErrorsInfo eInfo = mGson.fromJson(result, ErrorsInfo.class);
				callback.handleError(eInfo);
			}
		} catch (Exception e) {
			LogSolroZa.e("ResourceSyncHandler:exist", e.toString());
			handleError(callback ,-1, "Exist Exception :" + e.getMessage());
		} finally {
			if (get != null) {
				get.abort();
			}
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Sends the parameters as a URL-encoded form POST and returns a FileInfo on 200. The request
	 * must be a RapidUploadTask.RapidUploadRequest; any other type throws ClassCastException,
	 * which is reported through handleError.
	 */
	public void rapidUpload(HttpRequest request, final UCallBack callback) {

		final HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
		final HttpPost post = new HttpPost(request.getRequestURL());
		try {
			callback.cancel(new RequestControl() {
				@Override
				public void cancel() {
					post.abort();
				}
			});

			RapidUploadTask.RapidUploadRequest r = (RapidUploadTask.RapidUploadRequest) request;
			List<NameValuePair> param = (List<NameValuePair>) r
					.getParamerters();
			post.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
			post.setHeader("Authorization", "Bearer "
					+ ServiceContainer.getInstance().getAppStateService()
							.getAccessToken());
			post.setHeader("user-agent",
					"Android_v"
							+ PhoneUtil.getAndroidVersionName());
			HttpResponse response = client.execute(post);

			String string = EntityUtils.toString(response.getEntity());
			LogSolroZa.i("ResourceSyncHandler:rapidUpload", string);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Gson gson = new Gson();
				FileInfo result = gson.fromJson(string, FileInfo.class);
				callback.handleResult(result);
			} else if (response.getStatusLine().getStatusCode() == 401) {
				if (reFreshToken()) {
					Log.e("reFreshToken", "reFreshToken:true");
					this.rapidUpload(request, callback);
				} else {
					Log.e("reFreshToken", "reFreshToken:false");
					if (ServiceContainer.getInstance().getAppStateService()
							.isStaySignIn(context)) {
						NotificationUtil.logout(context);
					}
					SolrozaOpenAPIException ex = new SolrozaOpenAPIException(401,
							context.getString(R.string.error_message_openapi_401));
					throw ex;
				}
			} else {
				Gson mGson = new Gson();
				ErrorsInfo eInfo = mGson.fromJson(string, ErrorsInfo.class);
				callback.handleError(eInfo);
			}
		} catch (Exception e) {
			LogSolroZa.e("ResourceSyncHandler:rapidUpload", e.toString());
			handleError(callback ,-1, "Rapid Exception :" + e.getMessage());
		} finally {
			if (post != null) {
				post.abort();
			}
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Posts with no body and, on 200, returns the Location response header wrapped in UriInfo. A
	 * 200 without that header, or any other status except 401, is reported as an error with code
	 * -1.
	 */
	public void getUri(HttpRequest request, final UCallBack callback) {

		final HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
		final HttpPost post = new HttpPost();
		try {
			post.setURI(new URI(request.getRequestURL()));
			post.setHeader("Authorization", "Bearer "
					+ ServiceContainer.getInstance().getAppStateService()
							.getAccessToken());
			post.setHeader("user-agent",
					"Android_v"
							+ PhoneUtil.getAndroidVersionName());
			callback.cancel(new RequestControl() {
				@Override
				public void cancel() {
					post.abort();
				}
			});

			HttpResponse response = client.execute(post);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Header[] headers = response.getAllHeaders();
				String string = null;
				for (Header header : headers) {
					// The header name must match "Location" exactly, with that capitalisation, for
					// the value to be taken.
					if ("Location".equals(header.getName())) {
						string = header.getValue();
						break;
					}
				}

				if (string == null) {
					String exceptionMessage = "GetURI error: can not find Location in headers";
					handleError(callback ,-1, exceptionMessage);
					// The early return still runs finally, so the request is aborted and the
					// client shut down.
					return;
				}

				UriInfo result = new UriInfo();
				result.setData(string);
				callback.handleResult(result);
			} else if (response.getStatusLine().getStatusCode() == 401) {
				if (reFreshToken()) {
					Log.e("reFreshToken", "reFreshToken:true");
					this.getUri(request, callback);
				} else {
					Log.e("reFreshToken", "reFreshToken:false");
					if (ServiceContainer.getInstance().getAppStateService()
							.isStaySignIn(context)) {
						NotificationUtil.logout(context);
					}
					SolrozaOpenAPIException ex = new SolrozaOpenAPIException(401,
							context.getString(R.string.error_message_openapi_401));
					throw ex;
				}
			} else {
				String exceptionMessage = "GetURI Error : Http code is not 200";
				handleError(callback ,-1, exceptionMessage);
			}
		} catch (Exception e) {
			LogSolroZa.e("ResourceSyncHandler:getUri", e.toString());
			handleError(callback ,-1, "GetURI Exception :" + e.getMessage());
		} finally {
			if (post != null) {
				post.abort();
			}
			client.getConnectionManager().shutdown();
		}

	}

	/**
	 * Sends the rest of an upload as a PUT. The URL is the request URL plus "&" plus the
	 * parameters' toString, so the request URL must already hold a query string. FileChannelEntity
	 * streams the file from a start position derived from offset. On 200 the body is parsed as
	 * FileInfo.
	 */
	public void mutiUpload(HttpRequest request, final String path,
			final UCallBack callback, final Long offset, final long enc_size) {
		final HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
		final HttpPut put = new HttpPut(request.getRequestURL() + "&"
				+ request.getParamerters());
		// offset 0 starts at byte 0; otherwise the start is offset plus 1, so offset is read as
		// the last byte already stored. A null offset throws NullPointerException here, before the
		// try, so it reaches the caller instead of the callback.
		final FileChannelEntity entity = new FileChannelEntity(
				request.getFile(), offset == 0 ? offset : offset + 1, callback,
				path, enc_size);
		// 取消上传
		callback.cancel(new RequestControl() {
			@Override
			public void cancel() {
				put.abort();
			}
		});
		try {

			put.setHeader("Authorization", "Bearer "
					+ ServiceContainer.getInstance().getAppStateService()
							.getAccessToken());
			put.setHeader("user-agent",
					"Android_v"
							+ PhoneUtil.getAndroidVersionName());
			// Asks the server to close the connection after this response instead of keeping it
			// open for reuse.
			put.setHeader("Connection", "close");
			// Example: offset 499 with enc_size 1000 sends "bytes 500-999/1000". A first upload
			// with offset 0 sends no Content-Range.
			if (offset != 0) {
				put.setHeader("Content-Range", "bytes " + (offset + 1) + "-"
						+ (enc_size - 1) + "/" + enc_size);

				LogSolroZa.e("[mutiUpload]",
						"Content-Range:::bytes " + (offset + 1) + "-"
								+ (enc_size - 1) + "/" + enc_size);
			}
			put.setEntity(entity);
			LogSolroZa.e("[mutiUpload]", request.getRequestURL() + "&"
					+ request.getParamerters());
			HttpResponse response = client.execute(put);
			String string = EntityUtils.toString(response.getEntity());
			LogSolroZa.e("[MutiUpload]", request.getFile().getName() + string);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Gson gson = new Gson();
				FileInfo result = gson.fromJson(string, FileInfo.class);
				callback.handleResult(result);
				// success
			} else if (response.getStatusLine().getStatusCode() == 401) {
				// 刷新token
				if (reFreshToken()) {
					Log.e("reFreshToken", "reFreshToken:true");
					// The retry builds a new entity from the same offset, so the file is streamed
					// again from that position.
					this.mutiUpload(request, path, callback, offset, enc_size);
				} else {
					Log.e("reFreshToken", "reFreshToken:false");
					if (ServiceContainer.getInstance().getAppStateService()
							.isStaySignIn(context)) {
						NotificationUtil.logout(context);
					}
					SolrozaOpenAPIException ex = new SolrozaOpenAPIException(401,
							context.getString(R.string.error_message_openapi_401));
					throw ex;
				}
			} else {
				Gson mGson = new Gson();
				ErrorsInfo eInfo = mGson.fromJson(string, ErrorsInfo.class);
				callback.handleError(eInfo);
			}
		} catch (Exception e) {
			LogSolroZa.e("ResourceSyncHandler:mutiUpload", e.toString());
			handleError(callback ,-1, "mutiUpload Exception :" + e.getMessage());
		} finally {
			if (put != null) {
				put.abort();
			}
			client.getConnectionManager().shutdown();
		}
	}

	public void offset(HttpRequest request, final UCallBack callback) {
		LogSolroZa.e("[Res]", "getOffset :::  " + request.getRequestURL());

		final HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
		final HttpPut put = new HttpPut(request.getRequestURL());

		callback.cancel(new RequestControl() {
			@Override
			public void cancel() {
				put.abort();
			}
		});

		try {

			put.setHeader("Authorization", "Bearer "
					+ ServiceContainer.getInstance().getAppStateService()
							.getAccessToken());
			put.setHeader("user-agent",
					"Android_v"
							+ PhoneUtil.getAndroidVersionName());

			put.setHeader("Content-Range",
					"bytes */"
							+ String.valueOf(((OffsetRequest) request)
									.getLength()));

			HttpResponse response = client.execute(put);

			// Only 308 counts as success here. Any other status, 200 included, is reported with
			// the received code in the message.
			if (response.getStatusLine().getStatusCode() == 308) {
				Header[] headers = response.getAllHeaders();
				String string = null;
				for (Header header : headers) {
					// The header name is matched exactly, so "Range" with other capitalisation is
					// not found.
					if ("Range".equals(header.getName())) {
						string = header.getValue();
						break;
					}
				}

				if (string == null) {
					String exceptionMessage = "Offset error: can not find offset in headers";
					handleError(callback ,-1, exceptionMessage);
					return;
				}

				OffsetInfo result = new OffsetInfo();
				// Keeps the part after the first "-". For example, "bytes=0-499" gives "499",
				// which mutiUpload turns into a start position of 500. A value with no "-" throws
				// ArrayIndexOutOfBoundsException, which the catch reports as an offset error.
				string = string.split("-")[1];
				result.setData(string);
				callback.handleResult(result);
			} else if (response.getStatusLine().getStatusCode() == 401) {
				// 刷新token
				if (reFreshToken()) {
					Log.e("reFreshToken", "reFreshToken:true");
					this.offset(request, callback);
				} else {
					Log.e("reFreshToken", "reFreshToken:false");
					if (ServiceContainer.getInstance().getAppStateService()
							.isStaySignIn(context)) {
						NotificationUtil.logout(context);
					}
					SolrozaOpenAPIException ex = new SolrozaOpenAPIException(401,
							context.getString(R.string.error_message_openapi_401));
					throw ex;
				}
			} else {
				String exceptionMessage = "offset Error : Http Code is not 308, is "
						+ response.getStatusLine().getStatusCode();
				handleError(callback ,-1, exceptionMessage);
			}
		} catch (Exception e) {
			LogSolroZa.e("ResourceSyncHandler:offset", e.toString());
			handleError(callback ,-1, "Offset Exception :" + e.getMessage());
		} finally {
			if (put != null) {
				put.abort();
			}
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Sends a DELETE and treats only 204 as success, calling handleResult with null. Any other
	 * status except 401 is reported as an error with code -1.
	 */
	public void delete(HttpRequest request, final UCallBack callback) {
		HttpDelete httpDelete = null;
		HttpClient httpClient = SSLSocketFactoryEx.getNewHttpClient();
		try {
			httpDelete = new HttpDelete(request.getRequestURL());
			httpDelete.setHeader("Authorization", "Bearer "
					+ ServiceContainer.getInstance().getAppStateService()
							.getAccessToken());
			httpDelete.setHeader("user-agent",
					"Android_v"
							+ PhoneUtil.getAndroidVersionName());
			HttpResponse response = httpClient.execute(httpDelete);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
				callback.handleResult(null);

			} else if (response.getStatusLine().getStatusCode() == 401) {
				// 刷新token
				if (reFreshToken()) {
					Log.e("reFreshToken", "reFreshToken:true");
					this.delete(request, callback);
				} else {
					Log.e("reFreshToken", "reFreshToken:false");
					if (ServiceContainer.getInstance().getAppStateService()
							.isStaySignIn(context)) {
						NotificationUtil.logout(context);
					}
					SolrozaOpenAPIException ex = new SolrozaOpenAPIException(401,
							context.getString(R.string.error_message_openapi_401));
					throw ex;
				}
			} else {
				String exceptionMessage = "delete Error : http code is not 204";
				handleError(callback ,-1, exceptionMessage);
			}
		} catch (Exception e) {
			// Unlike the other methods, this failure path reports the error without logging it
			// first.
			String exceptionMessage = "Delete Exception :" + e.getMessage();
			handleError(callback ,-1, exceptionMessage);
		} finally {
			if (httpDelete != null) {
				httpDelete.abort();
			}
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Logs in again with the stored account and MD5 password and returns true only when a new
	 * access token was stored. Later calls read the token when they build their headers, so the
	 * retrying callers send the new value. Every failure, including network and parse errors,
	 * returns false.
	 */
	private boolean reFreshToken() {
		HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
		boolean rs = false;
		RefreshTokenParameters lp = new RefreshTokenParameters();
		lp.setEmail(ServiceContainer.getInstance().getAppStateService()
				.getLoginAccount(context));
		lp.setPassword(ServiceContainer.getInstance().getAppStateService()
				.getMD5Password(context));
		RefreshTokenRequest lr = new RefreshTokenRequest(lp, context);
		lr.setJsonResult(true);
		HttpPost post = new HttpPost();
		try {
			Log.i("url", "11" + lr.getRequestURL());
			InputStream inputStream = null;
			StringBuffer buffer = null;
			buffer = new StringBuffer();
			// Each Hashtable entry becomes one form field. The Hashtable's key order, and so the
			// field order in the body, is not defined.
			Hashtable<String, String> parameters = lr.getParameters();

			if (parameters != null) {
				Enumeration<String> es = parameters.keys();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				while (es.hasMoreElements()) {
					String key = (String) es.nextElement();
					String value = (String) parameters.get(key);
					params.add(new BasicNameValuePair(key, value));
				}

				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}
			// Appends clienttype=android with "&" when the URL already has a query, and with "?"
			// otherwise.
			if (lr.getRequestURL().contains("?")) {
				post.setURI(new URI(lr.getRequestURL() + "&clienttype=android"));
			} else {
				post.setURI(new URI(lr.getRequestURL() + "?clienttype=android"));
			}
			Log.d("lalala", "lalala+before_execute");
			HttpResponse response = client.execute(post);
			Log.d("lalala", "lalala+after_execute");
			inputStream = response.getEntity().getContent();
			BufferedReader in = null;
			in = new BufferedReader(new InputStreamReader(inputStream, HTTP.UTF_8));

			String str = "";
			// readLine drops the line breaks, so the body is joined into one string before JSON
			// parsing. The JSON value is unchanged, since whitespace between tokens carries no
			// meaning.
			while ((str = in.readLine()) != null) {
				buffer.append(str);
			}
			Log.e("getResult", "getResult" + lr.getRequestURL());
			JSONObject jsonData = new JSONObject(buffer.toString());
			HttpResult r = lr.getParser().parseJSONResult(jsonData);

			if (r instanceof LoginResult) {
				LoginResult loginResult = (LoginResult) r;
				// State "3" counts as a refused login and keeps rs false. A null state throws
				// NullPointerException, which the catch also turns into false.
				if (loginResult.getState().equals("3")) {
					SolrozaException e = new SolrozaException(200);
					e.setMsgId(R.string.login_account_already_quit);
					Log.e("reFreshToken", "1");
					rs = false;
				} else {
					ServiceContainer.getInstance().getAppStateService()
							.setAccessToken(context, loginResult.getAccess_token());
					Log.e("reFreshToken", "2");
					rs = true;
				}
			} else {
				Log.e("reFreshToken", "3");
				rs = false;
			}
		} catch (Exception e) {
			LogSolroZa.e("[HttpRequestHandler]", lr.getRequestURL()
					+ "_exception:", e);
			e.printStackTrace();
			rs = false;
			Log.e("reFreshToken", "4");
		}
		return rs;
	}

	/**
	 * Wraps a message produced on the device in an ErrorsInfo so callers handle it like a server
	 * error. The message fills both errorCode and message. Every caller in this class passes code
	 * -1.
	 */
	private void handleError(UCallBack callBack, int code, String message) {
		ErrorsInfo eInfo = new ErrorsInfo();
		eInfo.setCode(code);
		eInfo.setErrorCode(message);
		eInfo.setMessage(message);
		eInfo.setStatus(null);
		eInfo.setMoreInfoUrl(null);
		eInfo.setErrors(null);

		callBack.handleError(eInfo);
	}

}
