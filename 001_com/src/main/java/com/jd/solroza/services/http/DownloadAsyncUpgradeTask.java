/*
 * Downloads one URL into a file the caller supplies, using the HTTP client from SSLSocketFactoryEx
 * on an AsyncTask worker, and reports through a DownloadListener. onPreExecute and
 * onProgressUpdate call the listener on the UI thread. Start, completion, cancel and failure
 * callbacks are made directly from doInBackground. Cancellation is cooperative: setIsCancel sets a
 * flag that is checked between 1024-byte reads. doInBackground always returns null, so callers
 * learn the outcome only through the listener.
 */
package com.jd.solroza.services.http;

import android.os.AsyncTask;
import android.util.Log;

import com.jd.util.LogSolroZa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 文件下载异步处理
 *
 */
public class DownloadAsyncUpgradeTask extends AsyncTask<URL, Integer, HttpResult> {

	/**
	 * 输出Log标签
	 */
	private final String TAG = "DownloadAsyncTask";

	/**
	 * 输出文件
	 */
	private File outputFile;
	/**
	 * 下载后的文件
	 */
	private File file;
	/**
	 * 下载监听
	 */
	private DownloadListener listener;
	/**
	 * 是否取消下载
	 */
	private boolean isCancel;

	/**
	 * 构造函数
	 * 
	 * @param outputFile 保存的文件
	 * @param listener 下载监听
	 */
	public DownloadAsyncUpgradeTask(File outputFile, DownloadListener listener) {
		this.outputFile = outputFile;
		this.listener = listener;
	}

	/**
	 * Leaves outputFile and listener null.
	 */
	public DownloadAsyncUpgradeTask() {
	}

	protected void onProgressUpdate(Integer... progress) {
		if (listener != null) {
			// Only the first value is used; doInBackground publishes one percentage per chunk.
			listener.onProcessUpdate(progress[0]);
		}
		super.onProgressUpdate(progress);
	}

	protected void onPreExecute() {
		if (listener != null) {
			listener.onStart();
		}
		super.onPreExecute();
	}

	/**
	 * 取消下载
	 * 
	 * @param isCancel
	 */
	public void setIsCancel(boolean isCancel) {
		// The loop reads this flag before each chunk and again after the loop. Setting it true
		// stops the download at the next chunk boundary and reports onCanncel instead of
		// onComplete.
		this.isCancel = isCancel;
	}

	/**
	 * 下载后台操作
	 */
	@Override
	protected HttpResult doInBackground(URL... params) {
		HttpsURLConnection con = null;
		try {
			HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
			HttpGet httpgets = new HttpGet();
			httpgets.setURI(params[0].toURI());
			HttpResponse response = client.execute(httpgets);
			HttpEntity httpEntity = null;
			int result = response.getStatusLine().getStatusCode();
			// Any status other than 200 skips the body and reports onException with a null cause.
			if (200 == result) {
				httpEntity = response.getEntity();
				long total = httpEntity.getContentLength();
				Log.i("publishProgress", "length:" + total);
				// onStart can fire twice: once from onPreExecute, and again here on the worker
				// after the 200 response arrives.
				if (listener != null) {
					listener.onStart(); // 开始下载事件
				}
				int startPosition = 0;
				byte[] tmp = new byte[1024];
				InputStream is = httpEntity.getContent();
				file = outputFile;
				// Marks the downloaded file for deletion when the JVM exits.
				file.deleteOnExit();
				OutputStream os = new FileOutputStream(file);
				while (!isCancel) {
					int i = is.read(tmp, 0, tmp.length);
					if (i == -1)
						break;
					os.write(tmp, 0, i);
					startPosition += i;
					// Uses long arithmetic so that bytes times 100 cannot overflow an int. For
					// example, 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
					publishProgress((int) (startPosition * 100L / total));
					try {
						if (isCancel) {
							Log.d("cancel", "cancel-3");
							Thread.sleep(500);
						}
					} catch (InterruptedException e) {
						Log.d("cancel", "cancel-4");
						is.close();
						os.close();
						listener.onCanncel();
						con.disconnect();
						return null;
					}
				}
				is.close();
				os.close();

				// A cancel seen after the loop skips onComplete, and the partly written file stays
				// on disk.
				if (isCancel) {
					if (listener != null) {
						listener.onCanncel();
					}
					return null;
				}
				if (listener != null) {
					listener.onComplete(file);
				}
			} else if (listener != null) {
				listener.onException(null);
			}
		} catch (Exception e) {
			// 下载失败
			if (file != null && file.exists()) {
				file.delete();
			}
			LogSolroZa.e("[DownloadAsyncUpgradeTask]", "[doInBackground]:exception", e);
			listener.onException(null);
		} finally {
			if (con != null)
				con.disconnect();
		}
		return null;
	}
}
