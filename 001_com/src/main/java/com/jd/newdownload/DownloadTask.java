/*
 * Runnable that runs one download through DownloadManager and reports each listener callback to
 * the Handler as a message whose arg1 is a code and whose obj is the task's DownloadFile record.
 * The record is the one held by fileInfo, so setStatus and cancel write to the same object the
 * manager receives.
 */
package com.jd.newdownload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jd.download.DownloadFile;
import com.jd.download.DownloadManager;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.DownloadListener;
import com.jd.util.PhoneUtil;

import java.io.File;

/**
 * 下载一个文件(下载或打开)，经DownloadManager执行，
 * 进展以消息告知控制器：arg1 1 状态变化、4 完成、5 出错、6 取消(打开时各加100)，obj 为下载记录
 */
public class DownloadTask implements Runnable {

	private Context context;
	private FileInfo fileInfo;
	private Handler handler;
	private boolean isOpen;
	private boolean isVersion;

	public DownloadTask(Context context, FileInfo fileInfo, Handler handler, boolean isOpen, boolean isVersion) {
		this.context = context;
		this.fileInfo = fileInfo;
		this.handler = handler;
		this.isOpen = isOpen;
		this.isVersion = isVersion;
	}

	public DownloadFile getDownloadFile() {
		return fileInfo.getDownloadFile();
	}

	public void setStatus(int status) {
		getDownloadFile().downloadState = status;
	}

	public void cancel() {
		getDownloadFile().isCancel = true;
	}

	@Override
	public void run() {
		DownloadFile downloadFile = getDownloadFile();
		downloadFile.isVersion = isVersion;
		// The access token and app version are read when run starts, not when the task is built.
		DownloadManager.getInstance(context, ServiceContainer.getInstance().getAppStateService().getAccessToken(),
				PhoneUtil.getAndroidVersionName()).download(downloadFile, isOpen, new DownloadListener() {

			@Override
			public void onStart() {
				send(1);
			}

			@Override
			public void onProcessUpdate(int progress) {
				send(1);
			}

			@Override
			public void onComplete(File file) {
				send(4);
			}

			@Override
			public void onCanncel() {
				send(6);
			}

			@Override
			public void onException(Exception x) {
				send(5);
			}
		});
	}

	private void send(int what) {
		Message msg = handler.obtainMessage();
		// Open tasks add 100 to the code, so a completed open arrives as 104 and a completed
		// download as 4; progress updates send 1 without the percentage.
		msg.arg1 = isOpen ? what + 100 : what;
		msg.obj = getDownloadFile();
		handler.sendMessage(msg);
	}
}
