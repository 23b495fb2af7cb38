/*
 * Downloads encrypted files through a singleton manager that runs each DownloadTask on a
 * two-thread pool, with the tasks tracked by URL in a concurrent map. A task streams the encrypted
 * bytes into a cache file and resumes a partial cache file with an HTTP Range request. It handles
 * a 401 by logging in again for a new access token and repeating the request. When the server
 * reports a new key or rejects the range, it clears the cache and marks the file as changed.
 * Otherwise it decrypts the cache file with an AES key unwrapped by ECC, inflates it into the
 * target path, and reports the resulting downloadState to the listener.
 */
package com.jd.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

import business.solroza.R;

import com.jd.solroza.login.LoginResult;
import com.jd.solroza.login.RefreshTokenParameters;
import com.jd.solroza.login.RefreshTokenRequest;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.services.SolrozaOpenAPIException;
import com.jd.solroza.services.http.DownloadListener;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.SSLSocketFactoryEx;
import com.jd.util.EccHelper;
import com.jd.util.FileUtil;
import com.jd.util.LogSolroZa;
import com.jd.util.NotificationUtil;
import com.jd.util.PhoneUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DownloadManager {
	private volatile String token;
	private String version;
	/**
	 * Shared registry of queued and running downloads keyed by URL; each task stores only the URL
	 * and looks its DownloadFile up here, so the entry must be present when the task starts, and
	 * run removes it when the task ends.
	 */
	private ConcurrentHashMap<String, DownloadFile> downloadFiles =new ConcurrentHashMap<String, DownloadFile>();
	/** 初始化*/
	public static final int DOWNLOAD_STATE_NORMAL = 0;
	public static final int DOWNLOAD_STATE_CANCEL= 1;
	public static final int DOWNLOAD_STATE_DOWNLOADING= 2;
	public static final int DOWNLOAD_STATE_FINISH= 3;
	public static final int DOWNLOAD_STATE_WAITING= 4;
	/** 用户主动停止下载*/
	public static final int DOWNLOAD_STATE_QUIT= 5;
	/** 异常情况:authorization 401||403||404||超时等   6/2（正在下载）/4（等待下载）表示下载/暂停出现异常*/
	public static final int DOWNLOAD_STATE_ERROR= 6;
	/** 该常量是根据downloadErrorCode定义，用户在开发时可根据激情需要在界面给提示说明，目前属开放性预留*/
	public static final int DOWNLOAD_STATE_403= 403;
	public static final int DOWNLOAD_STATE_404= 404;
	public static final int DOWNLOAD_STATE_500= 500;
	/** 文件是一个新版本 */
	public static final int DOWNLOAD_STATE_VERSION_CHANGE= -100;
	public static final int DOWNLOAD_STATE_OTHER= -200;
	private static final Object syncObj = new Object();
	private static DownloadManager instance;
	private ExecutorService executorService;
	private ExecutorService immediateDownload;
	private Context context;
	LinkedBlockingQueue<File> queue=new LinkedBlockingQueue<File>();
	/**
	 * The fixed pool has two threads, so at most two DownloadTasks run at once and any later
	 * submissions wait in the pool's queue.
	 */
	private DownloadManager(Context context , String token,String version) {
		this.token = token;
		this.version = version;
		this.executorService = Executors.newFixedThreadPool(2);
		this.immediateDownload = Executors.newSingleThreadExecutor();
		this.context = context;
	}

	
	/**
	 * The first call builds the instance with the given context, token and version; every later
	 * call ignores context and version and only replaces the stored token.
	 */
	public static DownloadManager getInstance(Context context ,String token,String version) {
		if (instance == null) {
			synchronized (syncObj) {
				instance = new DownloadManager(context, token,version);
			}
		} else {
			instance.updateToken(token);
		}
		return instance;
	}
	
	public void updateToken(String token) {
		this.token = token ;
	}
	
	/**
	 * Starts a task only when no entry exists for this URL; if one exists and was cancelled,
	 * clearing its flag lets a still-running task's read loops keep going, and the passed
	 * DownloadFile is not stored in that case.
	 */
	public void mutiDownload(DownloadFile downloadFile,boolean isOpen,final DownloadListener listener){
		if(downloadFiles.get(downloadFile.url)==null){
			LogSolroZa.e("[Download]", "mutidownload, add file to queue");
			downloadFiles.put(downloadFile.url, downloadFile);
			DownloadTask task = new DownloadTask(downloadFile.url,context,isOpen,listener);
			executorService.submit(task);
		}else if(downloadFiles.get(downloadFile.url).isCancel){
			LogSolroZa.e("[Download]", "mutidownload, file has in queue,and cancel flag is true, make cancel flag false");
			downloadFiles.get(downloadFile.url).isCancel = false;
		}
	}
	
	/**
	 * Unlike mutiDownload, this always overwrites the map entry and submits a new task, so two
	 * tasks can end up working on the same URL and the same DownloadFile.
	 */
	public void download(DownloadFile downloadFile,boolean isOpen,final DownloadListener listener){
		downloadFiles.put(downloadFile.url, downloadFile);
		DownloadTask task = new DownloadTask(downloadFile.url,context,isOpen,listener);
		executorService.submit(task);
	}
	
	/**
	 * Logs in again with the stored account and MD5 password on the caller's HttpClient and
	 * returns true only after storing a new access token; a state of "3", a result that is not a
	 * LoginResult, or any exception gives false.
	 */
	private boolean reFreshToken(final HttpClient httpClient){
		RefreshTokenParameters parameters = new RefreshTokenParameters();
		parameters.setEmail(ServiceContainer.getInstance().getAppStateService().getLoginAccount(context));
		parameters.setPassword(ServiceContainer.getInstance().getAppStateService().getMD5Password(context));
		RefreshTokenRequest refreshTokenRequest = new RefreshTokenRequest(parameters, context);
		refreshTokenRequest.setJsonResult(true);
		InputStream is = null;
		BufferedReader br = null;
		HttpPost post=new HttpPost();
		try {
			Log.i("url", "11"+refreshTokenRequest.getRequestURL());
			StringBuffer sb = new StringBuffer();
			Hashtable<String, String> params = refreshTokenRequest.getParameters();
			if (params != null) {
				Enumeration<String> keys = params.keys();
				List<NameValuePair> loList = new ArrayList<NameValuePair>();
				while (keys.hasMoreElements()) {
					String key = keys.nextElement();
					String value = params.get(key);
					loList.add(new BasicNameValuePair(key, value));
				}
				post.setEntity(new UrlEncodedFormEntity(loList, "UTF-8"));
			}
			// Adds the clienttype query parameter with "&" when the URL already has a query string
			// and with "?" otherwise.
			if (refreshTokenRequest.getRequestURL().contains("?")) {
				post.setURI(new URI(refreshTokenRequest.getRequestURL() + "&clienttype=" + "android"));
			} else {
				post.setURI(new URI(refreshTokenRequest.getRequestURL() + "?clienttype=" + "android"));
			}


			Log.d("lalala", "lalala+before_execute");
			HttpResponse httpResponse = httpClient.execute(post);
			Log.d("lalala", "lalala+after_execute");

			is = httpResponse.getEntity().getContent();
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}


			Log.e("getResult", "getResult"+refreshTokenRequest.getRequestURL());
			Log.e("getResult", "getResult length:"+sb.length());

			HttpResult httpResult = refreshTokenRequest.getParser().parseJSONResult(new JSONObject(sb.toString()));
			if(httpResult instanceof LoginResult){
				LoginResult loginResult = (LoginResult) httpResult;
				// State "3" counts as an account that has signed out, so no token is saved and the
				// caller treats the refresh as failed.
				if(loginResult.getState().equals("3")){
					SolrozaException solrozaException = new SolrozaException(200);
					solrozaException.setMsgId(R.string.login_account_already_quit);
					Log.e("reFreshToken", "1");
					return false;
				}else{
					// onResponse reads the token back from this service for the retry's
					// Authorization header, so it must be saved before returning true.
					ServiceContainer.getInstance().getAppStateService()
							.setAccessToken(context, loginResult.getAccess_token());
					Log.e("reFreshToken", "2");
					return true;
				}

			}else{
				Log.e("reFreshToken", "3");
				return false;
			}
		} catch (Exception e) {
			LogSolroZa.e("[HttpRequestHandler]", refreshTokenRequest.getRequestURL() + "_exception:", e);
			e.printStackTrace();
			Log.e("reFreshToken", "4");
			return false;
		}
	}
	/**
	 * Runnable for one download. The result is carried in downloadState on the shared DownloadFile
	 * and is turned into exactly one listener callback at the end of run.
	 */
	class DownloadTask implements Runnable{
		private String url;
		private Context context;
		private boolean isOpen;
		private DownloadListener listener;
		
		public DownloadTask(String url,Context context,boolean isOpen,DownloadListener listener){
			this .listener=listener;
			this.url=url;
			this.context=context;
			this.isOpen=isOpen;
		}
		
		public String getDownloadUrl() {
			return url;
		}
		
		@Override
		@SuppressLint("NewApi")
		public void run() {
			listener.onStart();
			final DownloadFile downloadFile =downloadFiles.get(url);
			HttpClient httpClient = SSLSocketFactoryEx.getNewHttpClient();
			HttpGet httpGet = new HttpGet();
			URI urlTemp = null;
			String urlString = downloadFile.url;
			File tmpfile = null;
			// isOpen picks the preview cache or the download cache; the temporary encrypted file
			// is named digest followed by fileID.
			if(isOpen){
				tmpfile=new File(FileUtil.getPreviewCacheDirectory(context),downloadFile.digest+downloadFile.fileID);
			}else{
				tmpfile=new File(FileUtil.getDownloadCacheDirectory(context),downloadFile.digest+downloadFile.fileID);
			}
			// Decrypted output goes to savePath/digest and is what onComplete receives.
			File file = new File(downloadFile.savePath+File.separator+downloadFile.digest);
			Exception ex =new Exception("nuknow exception");
			RandomAccessFile rf = null;
			boolean isIiS=false;
			InflaterInputStream iis=null;
			boolean isFout=false;
			FileOutputStream fout =null;
			boolean isIn=false;
			InputStream in = null;
			Log.e("downloadFile.totalSize", "downloadFile.totalSize:"+downloadFile.totalSize);
			try {
				LogSolroZa.e("[Download]","start");
				urlTemp = new URI(urlString);
				httpGet.setURI(urlTemp);
				
				httpGet.setHeader("Authorization", "Bearer "+ServiceContainer.getInstance().getAppStateService().getAccessToken());
				httpGet.setHeader("user-agent", "Android_v"+PhoneUtil.getAndroidVersionName());
				// 断点续传：从本地缓存文件的最后一个字节处重新请求
				long localSize=0;
				// Resume applies only to non-preview downloads; it backs off one byte, so a
				// 1000-byte cache file gives localSize 999, a "bytes=999-" header, and
				// writeEncFile overwrites that final byte.
				if(!isOpen){
					if(tmpfile.length()>0){
						localSize=tmpfile.length()-1;	
					}else{
						localSize=tmpfile.length();
					}
				}
				downloadFile.downloadSize=localSize;
				
				// With no Range header the server is asked for the whole file, and writing starts
				// at offset 0.
				if(localSize!=0){
					httpGet.setHeader("Range", "bytes="+localSize+"-");
				}
				rf = new RandomAccessFile(tmpfile,"rw");
			
				onResponse(httpClient, httpGet, in, iis, fout, rf, tmpfile, file);
			} catch (Exception e) {	
				e.printStackTrace();
				LogSolroZa.e("[Download]",e.getMessage());
				file.delete();
				downloadFiles.remove(url);
				if(downloadFile.downloadState!=DOWNLOAD_STATE_CANCEL){
					downloadFile.downloadState=DOWNLOAD_STATE_ERROR;
				}
			}finally{
				try{
					httpClient.getConnectionManager().shutdown();
					// Removing the entry lets mutiDownload accept the same URL again; this runs
					// whether the download succeeded or failed.
					downloadFiles.remove(url);
					if(rf!=null){
						rf.close();
					}
					if(isIiS){
						iis.close();
					}
					if(isFout){
						fout.close();
					}
					if(isIn){
						in.close();
					}
				}catch(IOException e){
					// An IOException while closing is treated as a cancel when the cancel flag is
					// set.
					if(downloadFile.isCancel){
						downloadFile.downloadState=DOWNLOAD_STATE_CANCEL;
					}else{
						e.printStackTrace();
					}
				}
				// FINISH gives onComplete with the output file, CANCEL gives onCanncel, and every
				// other listed state gives onException.
				switch(downloadFile.downloadState){
				//其中这三种跟正常的不可细分，所以并到一起:(java语言内部异常，统一 异常处理);(socket无响应，则归为异常处理)
				case DOWNLOAD_STATE_NORMAL:
				case DOWNLOAD_STATE_DOWNLOADING:
				case DOWNLOAD_STATE_WAITING:
				case DOWNLOAD_STATE_QUIT:
				case DOWNLOAD_STATE_ERROR:
					listener.onException(ex);
				break;
				
				case DOWNLOAD_STATE_CANCEL:
					listener.onCanncel();
				break;
				
				case DOWNLOAD_STATE_FINISH:
					listener.onComplete(file);
				break;
				}
			}
		}
		
	
		
		/**
		 * Sends the GET and sorts out the response. 401 triggers a token refresh and a recursive
		 * retry, or ERROR with a 401 exception. 200 and 206 write and decrypt. 416 and a changed
		 * key reset the cache and throw. Any other code records an error code and throws.
		 */
		private void onResponse(HttpClient httpClient, HttpGet httpGet,
								InputStream in, InflaterInputStream iis,
								FileOutputStream fout, RandomAccessFile rf,
								File tmpfile, File file)throws Exception {
			HttpResponse resp=httpClient.execute(httpGet);
			int resCode=resp.getStatusLine().getStatusCode();
			final DownloadFile downloadFile =downloadFiles.get(url);
			if (HttpURLConnection.HTTP_UNAUTHORIZED == resCode) {
				if(resp.getEntity()!=null){
					// The 401 body is consumed before the same client is reused for the refresh
					// POST.
					resp.getEntity().consumeContent();
				}

				if(reFreshToken(httpClient)){
					Log.e("reFreshToken", "reFreshToken:true");
					httpGet.setHeader("Authorization", "Bearer "+ServiceContainer.getInstance().getAppStateService().getAccessToken());
					onResponse(httpClient, httpGet, in, iis, fout, rf, tmpfile, file);
				}else{
					Log.e("reFreshToken", "reFreshToken:false");
					// When the refresh fails, the user is logged out only if stay-signed-in is
					// set, and the file is then marked ERROR with error code 0.
					if(ServiceContainer.getInstance().getAppStateService().isStaySignIn(context)){
						NotificationUtil.logout(context);
					}
					downloadFile.downloadState=DOWNLOAD_STATE_ERROR;
					downloadFile.downloadErrorCode=DOWNLOAD_STATE_NORMAL;
					SolrozaOpenAPIException apiException = new SolrozaOpenAPIException(
							HttpURLConnection.HTTP_UNAUTHORIZED,context.getString(R.string.error_message_openapi_401));
					throw  apiException;
				}

			} else
				
				if(HttpURLConnection.HTTP_OK == resCode
					|| HttpURLConnection.HTTP_PARTIAL == resCode||416==resCode) {
				
				if(HttpURLConnection.HTTP_OK == resCode
						|| HttpURLConnection.HTTP_PARTIAL == resCode){
					// HttpResponse.getFirstHeader returns null when a header is absent, so a reply
					// missing ENC-KEY or Content-Range throws here and run marks the file ERROR.
					String base64_enc_key=resp.getFirstHeader("ENC-KEY").getValue();
					String content_range=resp.getFirstHeader("Content-Range").getValue();
					long length=downloadFile.totalSize;
					try{
						// The total comes from the part after the last slash, so "bytes
						// 999-4999/5000" gives 5000; if that part does not parse, the stored
						// totalSize is kept.
						length=Long.parseLong(content_range.substring(content_range.lastIndexOf('/')+1));
						LogSolroZa.e("[Download]","https response length :"+length);
					}catch(NumberFormatException e){
						LogSolroZa.e("[Download]","https response error header[ Content-Range:"+content_range+"]");
					}
					
					in = resp.getEntity().getContent();
					// An empty stored key means a fresh download: the server's key and total size
					// are saved to the database before any bytes are written.
					if(TextUtils.isEmpty(downloadFile.enc_key)){
						downloadFile.enc_key=base64_enc_key;
						downloadFile.totalSize=length;
						ServiceContainer.getInstance().getDownloadFileController().getDownloadFileDataHelper().updateDownLoadInfo(downloadFile);
						writeEncFile(in, rf, tmpfile);
					}else if(null!=downloadFile.enc_key&&!downloadFile.enc_key.equals(base64_enc_key)){
						downloadFile.totalSize=length;
						//清理临时文件，状态置为ERROR重新下载
						downloadFile.downloadSize=0;
						tmpfile.delete();
						downloadFile.enc_key="";
						downloadFile.downloadState=DOWNLOAD_STATE_ERROR;
						downloadFile.downloadErrorCode=DOWNLOAD_STATE_VERSION_CHANGE;
						
						ServiceContainer.getInstance().getDownloadFileController().getDownloadFileDataHelper().updateDownLoadInfo(downloadFile);
						throw new Exception("ENC_KEY unequals local enckey,please rerty!!");
					}else{
						writeEncFile(in, rf, tmpfile);
					}
					String key = ServiceContainer.getInstance().getAppStateService().getAdminPrivateKey(context);
					jiemi(iis, fout, key, file, tmpfile,resCode);
				}else if(416==resCode){
					downloadFile.downloadSize=0;
					tmpfile.delete();
					downloadFile.enc_key="";
					//状态置为ERROR，重新下载
					downloadFile.downloadState=DOWNLOAD_STATE_ERROR;
					//downloadErrorCode置为一个自定义的fake的Http Error Code
					downloadFile.downloadErrorCode=DOWNLOAD_STATE_VERSION_CHANGE;
					
					ServiceContainer.getInstance().getDownloadFileController().getDownloadFileDataHelper().updateDownLoadInfo(downloadFile);
					throw new Exception("ENC_KEY unequals local enckey,please rerty!!");
				}
			} else {
				// A cancelled download is reported as CANCEL before the status code is looked at,
				// so the user does not see a spurious HTTP error.
				if(downloadFile.isCancel){
					downloadFile.downloadState=DOWNLOAD_STATE_CANCEL;
					throw new Exception("Cancel");
				}
				
				LogSolroZa.e("[Download]","https response error code is "+resCode);
				LogSolroZa.e("[Download]","https response error message is "+resp.getStatusLine().getReasonPhrase());
				//5XX类别错误统一记为500
				if(resCode>500&&resCode<599){
					downloadFile.downloadErrorCode=500;
				}
				else
					{
					//如果Http错误不是（5）XX类别错误，downloadErrorCode表示该错误
					downloadFile.downloadErrorCode=resCode;
				}
				
				throw new Exception("https error");
			}
			// This is checked again after writing and decrypting, so a cancel raised during either
			// step ends as CANCEL.
			if(downloadFile.isCancel){
				downloadFile.downloadState=DOWNLOAD_STATE_CANCEL;
				throw new Exception("Cancel");
			}
		
		}
		
		/**
		 * Decrypts and inflates the cache file into the output file, returns whether the output
		 * was written, and sets downloadState on each path.
		 */
		private boolean jiemi(InflaterInputStream iis,FileOutputStream fout,String key,File file,File tmpfile,int resCode){
			boolean ok = false;
			final DownloadFile downloadFile =downloadFiles.get(url);
			// The reset branch runs only when the cache length differs from totalSize and the
			// status is neither 200 nor 206.
			if(  tmpfile.length()!= downloadFile.totalSize && HttpURLConnection.HTTP_OK != resCode && HttpURLConnection.HTTP_PARTIAL != resCode ){
				//清理临时文件，状态置为ERROR重新下载
				downloadFile.downloadSize=0;
				tmpfile.delete();
				downloadFile.enc_key="";
				downloadFile.downloadState=DOWNLOAD_STATE_ERROR;
				downloadFile.downloadErrorCode=DOWNLOAD_STATE_VERSION_CHANGE;
				ServiceContainer.getInstance().getDownloadFileController().getDownloadFileDataHelper().updateDownLoadInfo(downloadFile);
				return ok;
			}else{
				byte[] buffer = new byte[1024];
				boolean saveOk=false;
				Cipher decryptCipher =null;
				// Unwraps the content key: the Base64 ENC-KEY is turned into hex, decrypted by
				// EccHelper with the admin private key into a Base64 string, and decoded into the
				// raw AES key bytes.
				String enc_Key = Hex.encodeHexString(Base64.decodeBase64(downloadFile.enc_key));
				String base64_storageKey=EccHelper.getInstance(key).decrypt(key, enc_Key);
				byte[]temp = Base64.decodeBase64(base64_storageKey);
				SecretKeySpec tmpkeySpec = new SecretKeySpec(temp, "AES");
				try {
					decryptCipher = Cipher.getInstance("AES");
					decryptCipher.init(Cipher.DECRYPT_MODE, tmpkeySpec);
					Log.e("download size","downloadFile:"+(downloadFile.downloadName)+"--size:"+tmpfile.length());
					// Order matters: the bytes are AES-decrypted first and then zlib-inflated as
					// they stream, so the cache file stays encrypted and compressed on disk.
					iis = new InflaterInputStream(new CipherInputStream(
							new FileInputStream(tmpfile), decryptCipher));
					saveOk=false;
					// The old output is deleted before the new stream opens, so a previous copy is
					// never appended to.
					file.delete();
					fout = new FileOutputStream(file);
					int c;
					// The loop stops at end of stream or when isCancel is set; if the output file
					// disappears mid-write, the state becomes CANCEL and the progress is reset.
					while (!downloadFile.isCancel&& (c = iis.read(buffer, 0, buffer.length)) != -1) {
						if(file.isFile()){
							fout.write(buffer, 0, c);
						}else{
							downloadFile.downloadSize=0;
							downloadFile.downloadState=DOWNLOAD_STATE_CANCEL;
							break;
						}
					}	
					// Only when no cancel flag is set is the decrypted length stored as totalSize
					// and the state set to FINISH.
					if(!downloadFile.isCancel){
						downloadFile.totalSize=file.length();
						downloadFile.downloadState=DOWNLOAD_STATE_FINISH;
						saveOk=true;
					}else{
						downloadFile.downloadState=DOWNLOAD_STATE_CANCEL;
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(downloadFile.isCancel){
						downloadFile.downloadState=DOWNLOAD_STATE_CANCEL;
					}else{
						//解密出现异常删除缓存文件
						downloadFile.downloadSize=0;
						tmpfile.delete();
						downloadFile.enc_key="";
						downloadFile.downloadState=DOWNLOAD_STATE_ERROR;
					}
				}
				
				ok=saveOk;
			}
			return ok;
		}
		
		
		
		/**
		 * Appends response bytes to the cache file at the resume offset and reports percentage
		 * progress to the listener as it goes.
		 */
		private void writeEncFile(InputStream in,RandomAccessFile rf,File tmpfile ) throws IOException{
			byte[] buffer = new byte[1024];
			int c;
			int step=0;
			final DownloadFile downloadFile =downloadFiles.get(url);
			// downloadSize was set to localSize in run, so writing resumes at the Range start, or
			// at 0 for a preview download.
			rf.seek(downloadFile.downloadSize);
		    while ((!downloadFile.isCancel) &&(c = in.read(buffer, 0, buffer.length)) != -1) {
		    	// A chunk is written while the cache file still exists on disk or while nothing
		    	// has been written yet; if the file has been deleted meanwhile, the progress is
		    	// reset and the state becomes CANCEL.
		    	if(tmpfile.isFile()||downloadFile.downloadSize==0){
					rf.write(buffer, 0, c);
					downloadFile.downloadSize+=c;
					// Progress is reported when the percentage passes step*10 and step then rises
					// by one per report; with totalSize 5000, reaching 600 bytes gives 12% > 0, so
					// 12 is sent and step becomes 1.
					if(0!=downloadFile.totalSize
							&&(downloadFile.downloadSize*100f)/downloadFile.totalSize>step*10&&!downloadFile.isCancel){
						step++;
						int progress=(int)((downloadFile.downloadSize*100f)/downloadFile.totalSize);
						listener.onProcessUpdate(progress);
					}
				}else{
					downloadFile.downloadSize=0;
					downloadFile.downloadState=DOWNLOAD_STATE_CANCEL;
					break;
					}
		    }
		}
	}
}
