/*
 * Android Handler that splits upload events into two stages. Upload code calls the public on*
 * methods. Each one records the new status, and the progress or error code where there is one, on
 * the UploadFile, then calls the matching on*InThread hook on the same thread. A subclass can post
 * Messages with the UPLOAD_* codes; handleMessage then runs on the Looper given to the constructor
 * and routes each code to its on*InMainThread hook. Every hook is empty here, so all behavior
 * comes from overriding them.
 */
package com.jd.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.UploadFile;
import com.jd.solroza.services.SolrozaOpenAPIException;
import com.jd.upload.request.UploadManager;

public class UpLoadHandler extends Handler {
	public static final int UPLOAD_START = 100;
	public static final int UPLOAD_PROGRESS_UPDATE = 101;
	public static final int UPLOAD_COMPLETE = 102;
	public static final int UPLOAD_EXCEPTION = 103;
	public static final int UPLOAD_CANCEL = 104;
	
	/**
	 * Keys for the Message data Bundle; the subclass in UploadFileController puts progress and
	 * exception info under the first two.
	 */
	public static final String BUNDLE_KEY_PROGRESS_VALUE = "BUNDLE_KEY_PROGRESS_VALUE";
	public static final String BUNDLE_KEY_EXCEPTION_INFO = "BUNDLE_KEY_EXCEPTION_INFO";
	public static final String BUNDLE_KEY_COMPLETE_FILE = "BUNDLE_KEY_COMPLETE_FILE";
	public static final String BUNDLE_KEY_IS_OPEN = "BUNDLE_KEY_IS_OPEN";
	public static final String BUNDLE_KEY_UPLOADFILE = "BUNDLE_KEY_UPLOADFILE";

	public UpLoadHandler(Looper mainLooper) {
		super(mainLooper);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		msg.getData();
		// The cast runs before the switch, so every message sent to this handler must carry an
		// UploadFile or null in obj. Codes other than the five constants are ignored.
		UploadFile uploadFile = (UploadFile) msg.obj;
		switch (msg.what) {
		case UPLOAD_START:
			onStartInMainThread(msg);
			break;

		case UPLOAD_PROGRESS_UPDATE:
			onProcessUpdateInMainThread(msg);
			break;

		case UPLOAD_COMPLETE:
			onCompleteInMainThread(msg);
			break;

		case UPLOAD_EXCEPTION:
			onExceptionInMainThread(msg);
			break;
		case UPLOAD_CANCEL:
			onCanncelInMainThread(msg);
			break;
		}
	}

	public void onStart(final UploadFile uploadFile) {
		Log.e("onStart", uploadFile.getUploadName() + "");
		uploadFile.setStatus(UploadManager.TASK_STATUS_START);
		onStartInThread(uploadFile);
	}

	public void onProcessUpdate(final UploadFile uploadFile, int progress) {
		// A progress update also marks the task as started again.
		uploadFile.setStatus(UploadManager.TASK_STATUS_START);
		uploadFile.setProgress(progress);
		onProcessUpdateInThread(uploadFile, progress);
	}

	public void onComplete(final UploadFile uploadFile,
			final FileInfo fileCompleteInfo) {
		uploadFile.setStatus(UploadManager.TASK_STATUS_COMPLETE);
		onCompleteInThread(uploadFile, fileCompleteInfo);
	}

	public void onException(final UploadFile uploadFile,
			SolrozaOpenAPIException solrozaApiExceptionInfo) {
		uploadFile.setStatus(UploadManager.TASK_STATUS_ERROR);
		// The error code is read before the hook runs, so a null exception fails here.
		uploadFile.setErrorCode(solrozaApiExceptionInfo.getCode());
		onExceptionInThread(uploadFile, solrozaApiExceptionInfo);
	}

	public void onCanncel(final UploadFile uploadFile) {
		// A cancel is stored as the pause status.
		uploadFile.setStatus(UploadManager.TASK_STATUS_PAUSE);
		onCanncelInThread(uploadFile);
	}

	/**
	 * 自己实现方法
	 */
	public void onStartInThread(UploadFile uploadFile) {

	}

	public void onProcessUpdateInThread(UploadFile uploadFile, int progress) {

	}

	public void onCompleteInThread(UploadFile uploadFile, FileInfo info) {

	}

	public void onExceptionInThread(UploadFile uploadFile,
			SolrozaOpenAPIException solrozaApiExceptionInfo) {

	}

	public void onCanncelInThread(UploadFile uploadFile) {

	}

	/**
	 * 显示时，需要自己添加的方法
	 */
	public void onStartInMainThread(Message msg) {

	}

	public void onProcessUpdateInMainThread(Message msg) {

	}

	public void onCompleteInMainThread(Message msg) {

	}

	public void onExceptionInMainThread(Message msg) {

	}

	public void onCanncelInMainThread(Message msg) {

	}
}
