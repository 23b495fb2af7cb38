/*
 * Queues file downloads and previews, fetches each file's encrypted body over HTTP with resume
 * support, then decrypts and inflates it into the save directory, reporting progress and outcome
 * through a DownLoadHandler. A single shared instance tracks up to three background downloads
 * keyed by fileID plus one current preview file, all guarded by a static lock. Each accepted item
 * runs as a DownloadTask. Its run method checks for a cached copy with a matching digest;
 * otherwise download builds the GET in initGet and passes the response to operateResponse, which
 * routes to success (writeEncFile, then jiemi) or to failure. A 401 triggers refreshToken and a
 * retry, and cancellation works by callers setting isCancel, which the loops check between reads.
 */
package com.jd.MultiDownload.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

import business.solroza.R;

import com.jd.MultiDownload.download.limiter.BandwidthLimiter;
import com.jd.MultiDownload.download.limiter.DownloadLimiterInputStream;
import com.jd.download.DownloadFile;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.login.LoginResult;
import com.jd.solroza.login.RefreshTokenParameters;
import com.jd.solroza.login.RefreshTokenRequest;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.SSLSocketFactoryEx;
import com.jd.util.EccHelper;
import com.jd.util.EncryptUtil;
import com.jd.util.FileUtil;
import com.jd.util.LogSolroZa;
import com.jd.util.NotificationUtil;
import com.jd.util.PhoneUtil;
import com.jd.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DownloadManager {
	private static final String TAG = "DownloadManager";

	/**
	 * Values stored in downloadErrorCode: negative codes mark local conditions, while HTTP
	 * statuses such as 404, 403 or 500 are stored as they are.
	 */
	public final static int DOWNLOAD_STATE_LOCAL_IS_NOT_EXIST = -300;
	public final static int DOWNLOAD_STATE_VERSION_CHANGE = -100;
	public final static int DOWNLOAD_STATE_OTHER = -200;

	public final static int DOWNLOAD_STATE_404 = 404;
	public final static int DOWNLOAD_STATE_403 = 403;
	public final static int DOWNLOAD_STATE_500 = 500;
	public final static int DOWNLOAD_STATE_0 = 0;

	/**
	 * Values stored in downloadState; NORMAL shares 0 with DOWNLOAD_STATE_0, but the two are
	 * written to different fields.
	 */
	public final static int DOWNLOAD_STATE_NORMAL = 0;
	public final static int DOWNLOAD_STATE_CANCEL = 1;
	public final static int DOWNLOAD_STATE_DOWNLOADING = 2;
	public final static int DOWNLOAD_STATE_FINISH = 3;
	public final static int DOWNLOAD_STATE_WAITING = 4;
	public final static int DOWNLOAD_STATE_QUIT = 5;
	public final static int DOWNLOAD_STATE_ERROR = 6;
	/**
	 * Static lock that guards membership of downloadFiles and previewFile, both for callers
	 * queuing or cancelling and for tasks deregistering when they end.
	 */
	private static final Object downloadLock = new Object();

	/**
	 * Background downloads queued or running, keyed by fileID. download() keeps the size at three
	 * or fewer, matching the pool size. Entries are removed when a task's run ends or by
	 * cancelAll.
	 */
	private ConcurrentHashMap<String, DownloadFile> downloadFiles = new ConcurrentHashMap<String, DownloadFile>();
	/**
	 * The current preview; each new preview request replaces it, and a preview task clears it when
	 * it ends.
	 */
	private DownloadFile previewFile;
	private static DownloadManager instance;
	private Context context;
	private ExecutorService executorService;
	private ExecutorService openExecutorService;
	
	private BandwidthLimiter limiter = null;

	private DownloadManager(Context context) {
		this.context = context;
		// 文件下载最多3个并发线程
		executorService = Executors.newFixedThreadPool(3);
		// 文件预览,一个文件一个文件的顺序打开
		openExecutorService = Executors.newSingleThreadExecutor();
		// 设置下载带宽上线1M
		limiter = new BandwidthLimiter(1000000);
		limiter.setIsLimiter(false);// 不进行限速
	}

	/**
	 * Lazy singleton: the Context from the first call is kept, and contexts passed later are
	 * ignored.
	 */
	public static DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;

	}

	/**
	 * Sends every FileInfo through the single-file overload with the same mode and returns true if
	 * at least one was accepted, so an empty list returns false.
	 */
	public boolean download(List<FileInfo> fileInfos, boolean isOpen,
			DownLoadHandler mHandler) {
		boolean isSuccess = false;
		for (FileInfo finfo : fileInfos) {
			if (download(finfo.getDownloadFile(), isOpen, mHandler)) {
				isSuccess = true;
			}
		}
		return isSuccess;
	}

	/**
	 * Previews are always accepted and run one after another on the single-thread executor.
	 * Downloads are rejected when three are tracked or when the same fileID is already present.
	 * Returns true only if a task was submitted.
	 */
	public boolean download(DownloadFile downloadFile, boolean isOpen,
			DownLoadHandler mHandler) {
		boolean isSuccess = false;
		synchronized (downloadLock) {
			if (isOpen) {// 预览方式
				previewFile = downloadFile;
				DownloadTask downloadTask = new DownloadTask(downloadFile,
						context, isOpen, mHandler);
				openExecutorService.submit(downloadTask);
				Log.e(TAG, "已加入预览池");
				isSuccess = true;
			} else {// 下载方式
				// The map entry is added before submit, so a fourth request is refused here
				// instead of waiting in the pool's queue.
				if (downloadFiles.size() == 3) {
					Log.e(TAG, "下载池达到上限:" + downloadFile.digest);
				} else if (downloadFiles.size() < 3) {
					if (downloadFiles.get(downloadFile.fileID) == null) {
						downloadFiles.put(downloadFile.fileID, downloadFile);
						DownloadTask downloadTask = new DownloadTask(
								downloadFile, context, isOpen, mHandler);
						executorService.submit(downloadTask);
						Log.e(TAG, "已加入下载池:" + downloadFile.digest);
						isSuccess = true;
					} else {
						Log.e(TAG, "下载池中已有此任务:" + downloadFile.digest);
					}

				} else {
					Log.e(TAG, "要是有这个打印，真是见了鬼了！");
				}
			}
			return isSuccess;
		}
	}

	/**
	 * Marks every tracked download as cancelled and empties the map, so new downloads are accepted
	 * at once; the running tasks stop at their next isCancel check. Always returns true.
	 */
	public boolean cancelAll() {
		synchronized (downloadLock) {
			Collection<DownloadFile> c = downloadFiles.values();
			Iterator<DownloadFile> i = c.iterator();
			while (i.hasNext()) {
				DownloadFile file = i.next();
				file.isCancel = true;
			}
			downloadFiles.clear();
		}
		return true;
	}

	/**
	 * For previews the fileID is ignored and whichever preview is current gets cancelled. Returns
	 * false when nothing matched.
	 */
	public boolean cancelDownload(String fileID, boolean isOpen) {
		boolean isSuccess = false;
		synchronized (downloadLock) {
			if (isOpen) {
				if (previewFile != null) {
					previewFile.isCancel = true;
					isSuccess = true;
				}
			} else {
				DownloadFile file = downloadFiles.get(fileID);
				if (file != null) {
					file.isCancel = true;
					isSuccess = true;
				}
			}
			return isSuccess;
		}
	}

	/**
	 * One run per accepted file. download() sets encFile and jiemiFile and run reads them
	 * afterwards; refreshTime counts token refreshes across the retries of this task.
	 */
	private class DownloadTask implements Runnable {
		private final static String TAG = "DownloadTask";

		/**
		 * Encrypted bytes as received, kept in the preview or download cache directory and named
		 * digest+fileID, so partial data stays on disk between attempts for a ranged resume.
		 */
		private File encFile;
		/**
		 * Output written under savePath with the digest as its name; at finish it is renamed to
		 * downloadName.
		 */
		private File jiemiFile;
		private RandomAccessFile randomAccessFile;
		private boolean isOpen;
		private DownLoadHandler mHandler;
		
		/**
		 * refreshTime is incremented before the comparison, so a task refreshes at most twice, and
		 * the third 401 goes to logout.
		 */
		private static final int REFRESH_TOKEN_MAX_TIME = 3;

		private DownloadFile downloadFile;
		private Context context;
		int refreshTime = 0;
		HttpClient client;

		public DownloadTask(DownloadFile downloadFile, Context context,
				boolean isOpen, DownLoadHandler mHandler) {
			this.downloadFile = downloadFile;
			this.context = context;
			this.isOpen = isOpen;
			this.mHandler = mHandler;
		}

		@Override
		public void run() {
			mHandler.onStart(downloadFile);
			// A cache hit leaves state FINISH and skips the network. download() returns false only
			// after a 401 and a successful token refresh, so each further pass resends the request
			// with the new token.
			if (!checkCache()) {
				while (true) {
					if(download()){
						break;
					}
				}
			}
			// Any state other than CANCEL or FINISH is reported as an exception, including a state
			// still left at DOWNLOADING.
			switch (downloadFile.downloadState) {
			case DOWNLOAD_STATE_NORMAL:
			case DOWNLOAD_STATE_DOWNLOADING:
			case DOWNLOAD_STATE_WAITING:
			case DOWNLOAD_STATE_QUIT:
			case DOWNLOAD_STATE_ERROR:
				mHandler.onException(downloadFile, null);
				break;
			case DOWNLOAD_STATE_CANCEL:
				mHandler.onCanncel(downloadFile);
				break;
			case DOWNLOAD_STATE_FINISH:
				// encFile is null on a cache hit; otherwise the encrypted copy is removed once
				// decryption has finished.
				if (encFile != null) {
					LogSolroZa.e(TAG, "DOWNLOAD_STATE_FINISH:"
							+ encFile.getName());
					encFile.delete();
				}
				// A null jiemiFile means the cache path, where the file already has its final
				// name.
				if (jiemiFile == null) {

					jiemiFile = new File(downloadFile.savePath,
							downloadFile.downloadName);
				} else {
					// A failed rename from the digest name to downloadName becomes an error, and
					// onComplete is skipped.
					boolean rename = jiemiFile.renameTo(new File(
							downloadFile.savePath, downloadFile.downloadName));

					if (!rename) {
						downloadFile.downloadState = DOWNLOAD_STATE_ERROR;
						downloadFile.downloadErrorCode = DOWNLOAD_STATE_OTHER;
						mHandler.onException(downloadFile, null);
						break;

					}
					// renameTo leaves the File object unchanged, so it is rebuilt to point at the
					// new name before its timestamp is read.
					jiemiFile = new File(downloadFile.savePath, downloadFile.downloadName);
				}
				downloadFile.dates = StringUtil.localDate2utc(jiemiFile
						.lastModified());
				mHandler.onComplete(downloadFile, isOpen, jiemiFile);
				break;
			}
			// Runs after every outcome handled by the switch, freeing a download slot or clearing
			// the preview.
			synchronized (downloadLock) {
				if (isOpen) {
					previewFile = null;
				} else {
					LogSolroZa.e(TAG,
							"downloadFiles.remove:" + downloadFile.digest);
					downloadFiles.remove(downloadFile.fileID);
				}
			}
		}

		/**
		 * Sets up both files and opens encFile for random-access writes, then sends the request.
		 * Outcomes are recorded in downloadFile's fields, and returning true ends run's retry
		 * loop.
		 */
		private boolean download() {
			downloadFile.downloadState = DOWNLOAD_STATE_DOWNLOADING;
			LogSolroZa.e(TAG, downloadFile.downloadName + " download()");
			encFile = new File(isOpen ? FileUtil.getPreviewCacheDirectory(context) : FileUtil.getDownloadCacheDirectory(context), downloadFile.digest+downloadFile.fileID);
			jiemiFile = new File(downloadFile.savePath,downloadFile.digest);
			try {
				// Mode "rw" creates encFile when absent; if opening fails, LOCAL_IS_NOT_EXIST is
				// recorded.
				randomAccessFile = new RandomAccessFile(encFile, "rw");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				downloadFile.downloadErrorCode=DOWNLOAD_STATE_LOCAL_IS_NOT_EXIST;
				downloadFile.downloadState=DOWNLOAD_STATE_ERROR;
			}
			
			// A new client is made for each attempt and held in the field so writeEncFile can shut
			// its connection manager down on cancel or at end of stream.
			client = SSLSocketFactoryEx.getNewHttpClient();
			HttpGet get = initGet();
			// A cancel here only sets the state; operateResponse checks isCancel again and skips
			// the body.
			if (downloadFile.isCancel) {
				downloadFile.downloadState = DOWNLOAD_STATE_CANCEL;
			}
			try {
				HttpResponse response = client.execute(get);
				if (response == null) {
					throw new IOException();
				}
				operateResponse(response);
					
			} catch (AuthenticationException e) {
				// Example: on the first 401 refreshTime becomes 1, which is below 3, so
				// refreshToken runs, and if it succeeds false triggers a retry. Once the count
				// reaches 3, refreshToken is not called because of short-circuiting.
				refreshTime++;
				if(refreshTime < REFRESH_TOKEN_MAX_TIME && refreshToken()){
					return false;
				} 
				// Reached when the refresh fails or the limit is hit; the state is already ERROR
				// with code 401, as set by failure.
				logout();
			} catch (IOException e) {
				// 网络异常
				e.printStackTrace();
				// Error code 0 marks a network failure, as opposed to an HTTP status.
				downloadFile.downloadErrorCode=0;
				downloadFile.downloadState=DOWNLOAD_STATE_ERROR;
			} 
			return true;
		}

		/**
		 * Acts only when the stay-signed-in setting is on; otherwise nothing happens here.
		 */
		private void logout() {
			LogSolroZa.e(TAG, " logout()");
			if (ServiceContainer.getInstance().getAppStateService()
					.isStaySignIn(context)) {
				NotificationUtil.logout(context);
			}
		}

		/**
		 * Needs encFile already set by download(). For downloads it resumes one byte before the
		 * end of the cached data: with 5000 bytes cached, downloadSize becomes 4999 and the header
		 * reads bytes=4999-, so writeEncFile seeks to 4999 and overwrites the last byte. Previews
		 * always start from 0.
		 */
		private HttpGet initGet() {
			LogSolroZa.e(TAG, downloadFile.downloadName + " initGet()");
			HttpGet get = new HttpGet();
			try {
				// A malformed url is only logged, which leaves the request without a URI.
				get.setURI(new URI(downloadFile.url));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			get.setHeader("Authorization", "Bearer "
					+ ServiceContainer.getInstance().getAppStateService()
							.getAccessToken());
			get.setHeader("user-agent", "Android_v"
					+ PhoneUtil.getAndroidVersionName());
			long downloadSize = 0;
			if (!isOpen) {
				if (encFile.length() > 0) {
					downloadSize = encFile.length() - 1;
				} else {
					downloadSize = encFile.length();
				}

			}
			this.downloadFile.downloadSize = downloadSize;
			// Zero means the whole file, so no Range header is sent; both 200 and 206 replies are
			// accepted later.
			if (downloadSize != 0) {
				get.setHeader("Range", "bytes=" + downloadSize + "-");
			}
			
			return get;
		}

		/**
		 * Returns true only when savePath and downloadName are non-empty, the directory exists or
		 * can be created, and the saved file's digest equals downloadFile.digest. A file that
		 * fails this check is deleted. An empty savePath returns false without touching the state.
		 */
		private boolean checkCache() {
			LogSolroZa.e(TAG, downloadFile.downloadName + " checkCache()");
			boolean isCache = false;
			if (!TextUtils.isEmpty(downloadFile.savePath)) {
				File saveDir = new File(downloadFile.savePath);
				// mkdirs also returns false when the directory already exists, so isDirectory
				// separates a real failure from that case.
				if (!saveDir.mkdirs()) {
					if (!saveDir.isDirectory()) {
						LogSolroZa.e(TAG, "无法创建目录，可能是权限异常");
						downloadFile.downloadState = DOWNLOAD_STATE_ERROR;
						downloadFile.downloadErrorCode = DOWNLOAD_STATE_OTHER;
						return false;
					}

				}
				if (TextUtils.isEmpty(downloadFile.downloadName)) {
					return false;
				}
				File file = new File(downloadFile.savePath,
						downloadFile.downloadName);
				if (file.exists() && file.isFile()
						&& downloadFile.digest
								.equals(EncryptUtil.getFileDigest(file))) {
					isCache = true;
					downloadFile.downloadState = DOWNLOAD_STATE_FINISH;
				} else {
					file.delete();
					isCache = false;
				}
			}
			return isCache;
		}

		/**
		 * Cancellation is checked first, so a cancelled task never reads the body. 200 and 206 go
		 * to success; any other status goes to failure, which throws on 401.
		 */
		private void operateResponse(HttpResponse response) throws AuthenticationException {
			LogSolroZa.e(TAG, downloadFile.downloadName + " operateResponse()");
			int mstatusCode = response.getStatusLine().getStatusCode();
			if (downloadFile.isCancel) {
				downloadFile.downloadState = DOWNLOAD_STATE_CANCEL;
			} else if ((HttpStatus.SC_OK == mstatusCode)
					|| (HttpStatus.SC_PARTIAL_CONTENT == mstatusCode)) {
				success(response);
			} else {
				failure(mstatusCode);
			}

		}

		/**
		 * Total size is the text after the last '/' of Content-Range, so "bytes 4999-9999/10000"
		 * gives 10000; an unparsable value keeps the previous totalSize. The ENC-KEY is compared
		 * with the key saved from an earlier attempt. A different key means the stored bytes
		 * belong to other content, so encFile and the key are discarded and VERSION_CHANGE is
		 * recorded.
		 */
		private void success(HttpResponse response) {
			LogSolroZa.e(TAG, downloadFile.downloadName + " success()");
			String enc_key = response.getHeaders("ENC-KEY")[0].getValue();
			String length = response.getHeaders("Content-Range")[0].getValue();
			long oldDownloadSize = downloadFile.totalSize;
			try {
				downloadFile.totalSize = Long.parseLong(length
						.substring(length.lastIndexOf('/') + 1));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// 如果之前没有enc_key，则直接赋值
			if (TextUtils.isEmpty(downloadFile.enc_key)) {
				downloadFile.enc_key = enc_key;
				writeEncFile(response);
			} else {
				if (downloadFile.enc_key.equals(enc_key)) {
					writeEncFile(response);
				} else {

					LogSolroZa.e(TAG, "success:" + encFile.getName());
					downloadFile.downloadSize = 0;
					encFile.delete();
					downloadFile.enc_key = "";
					downloadFile.downloadState = DOWNLOAD_STATE_ERROR;
					downloadFile.downloadErrorCode = DOWNLOAD_STATE_VERSION_CHANGE;
				}
			}
			// Decryption runs only when writing finished without cancel or error.
			if (downloadFile.isCancel) {
				downloadFile.downloadState = DOWNLOAD_STATE_CANCEL;
			} else if (downloadFile.downloadState != DOWNLOAD_STATE_ERROR) {
				jiemi();
			}

		}

		/**
		 * Unwraps the key: the Base64 ENC-KEY becomes bytes, then a hex string, which EccHelper
		 * decrypts with the admin private key, and the Base64 result becomes the AES key bytes.
		 * The data then flows from encFile through AES decryption and inflation into jiemiFile in
		 * 1024-byte chunks. On success it returns true, sets FINISH and sets totalSize to the
		 * output length.
		 */
		private boolean jiemi() {
			LogSolroZa.e(TAG, downloadFile.downloadName + " jiemi()");
			String prikey = ServiceContainer.getInstance()
					.getAppStateService().getAdminPrivateKey(context);
			InflaterInputStream iis = null;
			FileOutputStream fout = null;
			boolean isJiemi = false;
			byte[] buff = new byte[1024];
			int len = 0;
			String enc_key = downloadFile.enc_key;
			enc_key = Hex.encodeHexString(Base64.decodeBase64(enc_key));
			enc_key = EccHelper.getInstance(prikey).decrypt(prikey, enc_key);
			byte[] storageKey = Base64.decodeBase64(enc_key);
			SecretKeySpec key;
			key = new SecretKeySpec(storageKey, "AES");
			try {
				Cipher desCipher = Cipher.getInstance("AES");
				desCipher.init(Cipher.DECRYPT_MODE, key);
				LogSolroZa.e("download size", "downloadFile:"
						+ downloadFile.downloadName + "--size:"
						+ encFile.length());
				iis = new InflaterInputStream(new CipherInputStream(
						new FileInputStream(encFile), desCipher));
				// Removes any earlier output so the new file starts empty.
				jiemiFile.delete();
				fout = new FileOutputStream(jiemiFile);
				while (true) {
					if (downloadFile.isCancel) {
						break;
					}
					if ((len = iis.read(buff, 0, buff.length)) != -1) {
						// 检测文件是否被删除
						if (jiemiFile.isFile()) {
							fout.write(buff, 0, len);
						} else {
							downloadFile.downloadSize = 0;
							downloadFile.downloadState = DOWNLOAD_STATE_CANCEL;
							break;
						}

					} else {
						break;
					}
				}
				if (downloadFile.isCancel) {
					downloadFile.downloadState = DOWNLOAD_STATE_CANCEL;
				} else {
					isJiemi = true;
					downloadFile.totalSize = jiemiFile.length();
					downloadFile.downloadState = DOWNLOAD_STATE_FINISH;
				}
			} catch (Exception e) {
				e.printStackTrace();
				jiemiFile.delete();
				if (downloadFile.isCancel) {
					downloadFile.downloadState = DOWNLOAD_STATE_CANCEL;
				} else {
					LogSolroZa.e(TAG, "jiemi exception:" + encFile.getName());
					downloadFile.downloadSize = 0;
					encFile.delete();
					downloadFile.enc_key = "";
					downloadFile.downloadState = DOWNLOAD_STATE_ERROR;
					downloadFile.downloadErrorCode = DOWNLOAD_STATE_OTHER;
				}

			} finally {
				if (iis != null) {
					try {
						iis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fout != null) {
					try {
						fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return isJiemi;

		}
		
		/**
		 * Snapshot from the previous tick; the timer logs bytes received since that tick, roughly
		 * bytes per second. It is used only for logging.
		 */
		long oldDownloadSize = 0;// 用于获取某段时间内下载的数据量，每秒计算一次
		Timer timer_speed;
		/**
		 * Starts a new Timer that fires immediately and then every 1000 ms. timerCancel or the
		 * IOException branch of writeEncFile must stop it.
		 */
		private void initTimer() {
			LogSolroZa.e(TAG, downloadFile.downloadName + " initTimer()");
			
			oldDownloadSize = downloadFile.downloadSize;
			TimerTask timerTask_speed = new TimerTask() {
				@Override
				public void run() {
					long downloadSize = downloadFile.downloadSize;
						double speed = downloadSize - oldDownloadSize;
						Log.e(TAG,
								downloadFile.downloadName
										+ " speed:"
										+ speed);
						oldDownloadSize = downloadSize;

				}
			};
			timer_speed = new Timer();
			timer_speed.schedule(timerTask_speed, 0, 1000);
		}
		
		
		/**
		 * Assumes initTimer has already run; it is called only after the read loop.
		 */
		private void timerCancel(){
			LogSolroZa.e(TAG, " timerCancel()");
			timer_speed.cancel();
		}
		
		/**
		 * Streams the body, wrapped with the shared limiter, into encFile starting at offset
		 * downloadSize, so a ranged reply lands after the cached bytes. The stream and
		 * randomAccessFile are closed in finally, which is why each download() call reopens the
		 * file.
		 */
		private void writeEncFile(HttpResponse response) {
			LogSolroZa.e(TAG, downloadFile.downloadName + " writeEncFile()");
			byte[] buff = new byte[1024];
			int len = 0;
			int progress_n = 0;
			DownloadLimiterInputStream is = null;
			try {
				is = new DownloadLimiterInputStream(response.getEntity().getContent(), limiter);
				
				randomAccessFile.seek(downloadFile.downloadSize);
				mHandler.onProcessUpdate(
						downloadFile,
						(int) (downloadFile.downloadSize * 100.0f / downloadFile.totalSize));
				 
				 initTimer();
				while (true) {
					if (downloadFile.isCancel) {
						// Shutting down the connection manager closes the connection so the server
						// stops sending.
						client.getConnectionManager().shutdown();
						break;
					}
					// 此处是阻塞的
					if ((len = is.read(buff, 0, buff.length)) != -1) {
						// 检测文件是否被删除,其中downloadSize!=0是为了处理续传的异常
						if (encFile.isFile() || downloadFile.downloadSize == 0) {
							randomAccessFile.write(buff, 0, len);
						} else {
							downloadFile.downloadSize = 0;
							downloadFile.downloadState = DOWNLOAD_STATE_CANCEL;
							break;
						}
						// The count advances only after the chunk has been written, so
						// downloadSize matches the bytes on disk.
						downloadFile.downloadSize += len;
						// A report fires whenever the percentage exceeds progress_n*10, and
						// progress_n rises by one per report. Example: resuming at 4999 of 10000
						// (49.99%) fires on each of the first five chunks until progress_n reaches
						// 5. With totalSize 0 the value stays 0 and no report fires.
						if ((0 == downloadFile.totalSize ? 0
								: downloadFile.downloadSize * 100.0f
										/ downloadFile.totalSize) > progress_n * 10
								&& !downloadFile.isCancel) {
							int progress = (int) (downloadFile.downloadSize * 100.0f / downloadFile.totalSize);
							mHandler.onProcessUpdate(downloadFile,
									progress);
							progress_n++;
						}
					} else {
						client.getConnectionManager().shutdown();
						break;
					}
				}
				// Stops the timer on a normal exit; the IOException path cancels it separately.
				timerCancel();
			} catch (IOException e) {
				e.printStackTrace();
				if (timer_speed != null) {
					timer_speed.cancel();
				}
				// A read or write failure keeps encFile and enc_key, so a later attempt can
				// resume.
				downloadFile.downloadErrorCode = DOWNLOAD_STATE_OTHER;
				downloadFile.downloadState = DOWNLOAD_STATE_ERROR;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
 
		/**
		 * 根据响应码设置错误状态，401时抛出AuthenticationException以便刷新token
		 */
		private void failure(int respCode) throws AuthenticationException {
			LogSolroZa.e(TAG, downloadFile.downloadName + " failure()"
					+ downloadFile.downloadErrorCode);
			downloadFile.downloadState = DOWNLOAD_STATE_ERROR;
			// Codes 500 through 598 count as server errors; 599 itself falls through and is stored
			// as it is.
			if (respCode >= 500 && respCode < 599) {// 500服务器异常
				downloadFile.downloadErrorCode = DOWNLOAD_STATE_500;
			} else if (respCode == 416) {
				LogSolroZa.e(TAG, "failure code416:" + encFile.getName());
				downloadFile.downloadSize = 0;
				encFile.delete();// 删除原来文件
				downloadFile.enc_key = "";
				downloadFile.downloadState = DOWNLOAD_STATE_ERROR;
				downloadFile.downloadErrorCode = DOWNLOAD_STATE_VERSION_CHANGE;
			} else {
				// 401 records its code and throws so download() can refresh the token; any other
				// status, such as 404, is stored as it is.
				if(respCode == 401){
					downloadFile.downloadErrorCode = respCode;
					throw new AuthenticationException();
				} else {
					downloadFile.downloadErrorCode = respCode;
				}
			}
		}
		
		/**
		 * Logs in again with the stored account and MD5 password, posting the request parameters
		 * as a UTF-8 form and reading the reply as UTF-8 JSON. Only a LoginResult whose state is
		 * not "3" stores a new access token and returns true; any exception returns false.
		 */
		private boolean refreshToken(){
			LogSolroZa.e(TAG, " refreshToken():"+refreshTime);
			boolean isSuccess = false;
			// Uses a local client, separate from the download client field.
			HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
			RefreshTokenParameters params = new RefreshTokenParameters();
			params.setEmail(ServiceContainer.getInstance()
					.getAppStateService().getLoginAccount(context));
			params.setPassword((ServiceContainer.getInstance()
					.getAppStateService().getMD5Password(context)));
			RefreshTokenRequest request = new RefreshTokenRequest(params,context);
			request.setJsonResult(true);
			HttpPost httpPost = new HttpPost();
			try {
				Log.i("url", "11" + request.getRequestURL());
				StringBuffer jsonString = new StringBuffer();
				Hashtable<String, String> httpParams = request.getParameters();
				if (httpParams != null) {
					Enumeration<String> e = httpParams.keys();
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					while (e.hasMoreElements()) {
						String key = e.nextElement();
						String vstr = httpParams.get(key);
						BasicNameValuePair polt = new BasicNameValuePair(key, vstr);
						list.add(polt);
					}
					httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
				}
				// A URL ending in /token becomes /token?clienttype=android; if a query is already
				// present, & is used instead.
				if (request.getRequestURL().contains("?")) {
					httpPost.setURI(new URI(request.getRequestURL()
							+ "&clienttype=android"));
				} else {
					httpPost.setURI(new URI(request.getRequestURL()
							+ "?clienttype=android"));
				}
				Log.d("lalala", "lalala" + "+before_execute");
				HttpResponse response = client.execute(httpPost);
				Log.d("lalala", "lalala" + "+after_execute");
				InputStream is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String str = null;
				while ((str = reader.readLine()) != null) {
					jsonString.append(str);
				}
				Log.e("getResult", "getResult" + request.getRequestURL());
				Log.e("getResult", "getResult length:" + jsonString.length());
				JSONObject json = new JSONObject(jsonString.toString());
				HttpResult httpResult = request.getParser().parseJSONResult(
						json);
				if (httpResult instanceof LoginResult) {
					LoginResult result = (LoginResult) httpResult;
					// State "3" counts as failure, and the stored token is left unchanged.
					if (result.getState().equals("3")) {
						SolrozaException ex = new SolrozaException(200);
						ex.setMsgId(R.string.login_account_already_quit);
						Log.e("reFreshToken", "1");
					} else {
						ServiceContainer.getInstance()
								.getAppStateService()
								.setAccessToken(context, result.getAccess_token());
						Log.e("reFreshToken", "2");
						isSuccess = true;
					}
				} else {
					Log.e("reFreshToken", "3");
				}
			}catch (Exception e) {
				LogSolroZa.e("[HttpRequestHandler]", request.getRequestURL()
						+ "_exception:", e);
				e.printStackTrace();
				Log.e("reFreshToken", "4");
			}
			return isSuccess;
		}


	}

}
