/*
 * Fetches folder information with an authenticated GET, turns a 200 reply into a FolderInfo via
 * Gson and reports each outcome to an IHttpListener. A 401 reply triggers a token refresh by form
 * POST with the stored account and MD5 password. The request then fails with a 401
 * SolrozaOpenAPIException, and the finally block retries once on a fresh client when the user
 * stays signed in. setListener must be called before doRequest, since doRequest calls the listener
 * first. The shared request_count decides whether that retry may run.
 */
package com.jd.solroza.dmv;

import android.content.Context;
import android.util.Log;

import business.solroza.R;

import com.google.gson.Gson;
import com.jd.solroza.dmv.beans.FolderInfo;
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
import org.json.JSONObject;

public class SharedrecycleTask {
    
    private Context context;
    /**
     * Attempts in the current chain. It is raised at each doRequest entry and cleared only on a
     * non-OpenAPI failure, so after one 401 retry it reads 2 and blocks a third try.
     */
    private int request_count=0;
	/**
	 * Client created with the task; doRequest() without arguments uses it, and doRequest shuts its
	 * connection manager down in finally.
	 */
	HttpClient client= SSLSocketFactoryEx.getNewHttpClient();
	HttpOpenApiRequest request;
	IHttpListener listener;

	
	public SharedrecycleTask(HttpOpenApiRequest hr,Context cotext){
		this.context=cotext;
		this.request=hr;
	}
	
	public void setListener(IHttpListener listener){
		this.listener=listener;
	}
	
	public int getRequest_count() {
		return request_count;
	}


	static final String  HEADER_PREFIX="Bearer ";

	/**
	 * Posts the saved account email and MD5 password to the refresh endpoint and stores the
	 * returned access token. Returns true only when the reply parses to a LoginResult whose state
	 * is not "3". State "3", any other result type or any exception, including a null state,
	 * yields false.
	 */
	private boolean reFreshToken(){
		HttpClient client= SSLSocketFactoryEx.getNewHttpClient();
		RefreshTokenParameters lp =new RefreshTokenParameters();
		lp.setEmail(ServiceContainer.getInstance().getAppStateService().getLoginAccount(context));
		lp.setPassword(ServiceContainer.getInstance().getAppStateService().getMD5Password(context));
		RefreshTokenRequest lr =new RefreshTokenRequest(lp, context);
		lr.setJsonResult(true);
		HttpPost method = null;
		
		method = new HttpPost();

    	try {	
    		Log.i("url", "11"+lr.getRequestURL());	  
            StringBuffer parameter = new StringBuffer();
            
			// Each parameter becomes a UTF-8 form field; with a null table the POST goes out
			// without a body.
			Hashtable<String, String> hash = lr.getParameters();
			if (hash != null) {
				Enumeration<String> keys = hash.keys();
				List<NameValuePair> params = new ArrayList<NameValuePair>(); 
				while (keys.hasMoreElements()) {
					String key = keys.nextElement();
					String value = hash.get(key);
					params.add(new BasicNameValuePair(key, value));
				}
				method.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}	 
			// 如果requestURL中已经包含?字符，则只需要在requestURL后面添加&clienttype=android，否则需要添加的是?clienttype=android
			if (lr.getRequestURL().contains("?"))
				method.setURI(new URI(lr.getRequestURL() + "&" + "clienttype=android"));
			else
				method.setURI(new URI(lr.getRequestURL() + "?" + "clienttype=android"));
			Log.d("lalala", "lalala+before_execute");
			
			HttpResponse response = client.execute(method);
			Log.d("lalala", "lalala+after_execute");
			
		    
		    InputStream is = response.getEntity().getContent();
		    BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		    String line;
		    while ((line = in.readLine()) != null) {
		      parameter.append(line);    
		    }
		    Log.e("getResult", "getResult" + lr.getRequestURL());
		    HttpResult  result = lr.getParser().parseJSONResult(new JSONObject(parameter.toString()));
			if(result instanceof LoginResult) {
				LoginResult loginResult = (LoginResult) result;
				if (loginResult.getState().equals("3")){
					
					SolrozaException e = new SolrozaException(200);
					e.setMsgId(R.string.login_account_already_quit);
					Log.e("reFreshToken", "1");
					return false;
				}
				else {
					// Stored so the retried doRequest reads the new token when it builds its
					// Authorization header.
					ServiceContainer.getInstance().getAppStateService().setAccessToken(context, loginResult.getAccess_token());
					Log.e("reFreshToken", "2");
					return true;
				}
			}
			Log.e("reFreshToken", "3");
			return false;
		}
		catch (Exception e){
			LogSolroZa.e("[HttpRequestHandler]", lr.getRequestURL() + "_exception:", e);
			e.printStackTrace();
			Log.e("reFreshToken", "4");
			return false;
	    }
	}
	
	public void doRequest(){
		doRequest(client);
	}
	
	
	/**
	 * Runs one attempt on the given client. The URL gets clienttype=android with ? or & as needed:
	 * "/folders" becomes "/folders?clienttype=android" and "/folders?id=5" becomes
	 * "/folders?id=5&clienttype=android".
	 */
	public void doRequest(HttpClient client){
		listener.onRequestStart();
		request_count ++;
		boolean isException=false;
		Exception fe=null;
		try {
			HttpRequestBase request_method = new HttpGet();
			
			request_method.setHeader("user-agent", "Android_v" + PhoneUtil.getAndroidVersionName());
			// 如果requestURL中已经包含?字符，则只需要在requestURL后面添加&clienttype=android，否则需要添加的是?clienttype=android
			StringBuilder url_builder=new StringBuilder(request.getRequestURL());
			
			if (url_builder.toString().contains("?"))
				url_builder.append( "&" + "clienttype=android");
			else
				url_builder.append( "?" + "clienttype=android");
			request_method.setURI(new URI(url_builder.toString()));
				// The token is read on each attempt, so a retry after a successful refresh sends
				// the new one.
				request_method.setHeader("Authorization", HEADER_PREFIX + ServiceContainer.getInstance().getAppStateService().getAccessToken());
			
		    HttpResponse response =  client.execute(request_method);
			FolderInfo result =new FolderInfo();
		
			
			// Any status other than 200 or 401 throws a SolrozaException with code 0, which the
			// finally block reports through onRequestError.
			switch(response.getStatusLine().getStatusCode()){
			case 200:
				String str = EntityUtils.toString(response.getEntity());
				Log.e("FolderContentResult", "FolderContentResult:"+str);
				 Gson gson = new Gson();				 
				  result = gson.fromJson(str,FolderInfo.class);
				listener.onRequestResult(result);
				break;
			// Every path here ends in a 401 SolrozaOpenAPIException. The refresh result only
			// decides whether a logout notice is raised first, which happens when the refresh
			// fails and stay-signed-in is set.
			case 401:
				if(this.reFreshToken()){
					Log.e("reFreshToken", "reFreshToken:true");
					SolrozaOpenAPIException openApiException =new SolrozaOpenAPIException(401, context.getString(R.string.error_message_openapi_401));
					throw openApiException;

				} else {
					Log.e("reFreshToken", "reFreshToken:false");
					if(ServiceContainer.getInstance().getAppStateService().isStaySignIn(context)){
						NotificationUtil.logout(context);
						SolrozaOpenAPIException openApiException =new SolrozaOpenAPIException(401, context.getString(R.string.error_message_openapi_401));
						throw openApiException;
					}
				}
				throw new SolrozaOpenAPIException(401, context.getString(R.string.error_message_openapi_401));
			default:
				SolrozaException solrozaException=new SolrozaException(0);
				throw solrozaException;
			}
			
		} catch (Exception e) {
			isException=true;
			fe=e;
			e.printStackTrace();
		} finally{
			// Shutdown happens before any retry, which is why the retry below is given a new
			// client instead of this one.
			client.getConnectionManager().shutdown();
			// Trace with stay-signed-in set: the first call (count 1) gets 401 and retries, so
			// count becomes 2. A second 401 fails the count < 2 test and goes to onRequestError.
			// Without stay-signed-in the first 401 is reported at once. Each retry calls
			// onRequestStart again.
			if (isException&&fe instanceof SolrozaOpenAPIException) {
				if (ServiceContainer.getInstance().getAppStateService()
						.isStaySignIn(context)) {
					if (((SolrozaOpenAPIException) fe).getCode() == 401 && request_count < 2) {
						doRequest(SSLSocketFactoryEx.getNewHttpClient());
					} else {
						Log.e("shutdown", "shutdown1");
						listener.onRequestError(fe);
					}
				} else {
					Log.e("shutdown", "shutdown1");
					listener.onRequestError(fe);
				}
			} else if(isException){
				Log.e("shutdown", "shutdown2");
				request_count=0;
				listener.onRequestError(fe);
			} else{
				Log.e("shutdown", "shutdown3");
				listener.onRequestComplete();	
			}
		}
	}
		
		
}
