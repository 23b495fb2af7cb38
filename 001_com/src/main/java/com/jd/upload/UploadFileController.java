/*
 * Coordinates the upload queue kept in the database with the UploadManager that transfers the
 * files. Every enqueue, retry or start path writes rows through UploadDataHelper and then calls
 * uploadNext. uploadNext prunes the external cache, broadcasts the counts, reads the next batch
 * from the database and hands it to the manager together with SurUploadHandler. That handler saves
 * each status change, posts it to the main Looper and broadcasts it; on completion, error or
 * cancel it calls uploadNext again, so each finished task pulls in the next batch. Stop and delete
 * paths cancel in the manager, change the rows and broadcast the counts without starting anything
 * new.
 */
package com.jd.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.beans.UploadFile;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaOpenAPIException;
import com.jd.solroza.services.db.UploadDataHelper;
import com.jd.solroza.sync.SyncFileConfig;
import com.jd.upload.request.UploadManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.Instant;

public class UploadFileController {
	public static final String TAG = "UploadFileController";
	private static UploadFileController instance;
	private UploadDataHelper uploadDataHelper;
	private UploadManager uploadManager;
	private SurUploadHandler uploadHandler;
	private Context context;

	/**
	 * Creates one shared instance lazily. The context from the first call is kept and later
	 * contexts are ignored; SurUploadHandler looks the controller up through this method.
	 */
	public static UploadFileController getInstance(Context context) {
		if (instance == null) {
			instance = new UploadFileController(context);
		}
		return instance;
	}

	public UploadFileController(Context context) {
		this.context = context;
		uploadDataHelper = new UploadDataHelper(context);
		uploadManager = UploadManager.getInstance(context);
		// The handler is bound to the context's main Looper, so its main-thread hooks run there.
		uploadHandler = new SurUploadHandler(context);
	}

	public void uploadFile(final FolderInfo remoteFolder, final File file,
			final String uploadName) {
		_upload(remoteFolder, file, uploadName);
	}

	public void uploadFiles(final FolderInfo remoteFolder, List<File> fileList) {
		_uploadFiles(remoteFolder, fileList);
	}

	public void uploadShareFiles(List<File> fileList) {
		_uploadShareFiles(fileList);
	}

	public void retryUploadFile(final UploadFile uploadFile) {
		_reUploadFile(uploadFile);
	}

	public void stopUploadFile(long _id) {
		_stopUploadFile(_id);
	}

	public void stopAllUploadFile() {
		_stopAllUploadFile();
	}

	public void deleteUploadFile(long _id) {
		_deleteUploadFile(_id);
	}

	public void deleteAllUploadFile() {
		_deleteAllUploadFile();
	}

	public void startUpload() {
		uploadNext();
	}

	public void startAllUploadFile() {
		_startAllUploadFile();
	}

	public void retryUpload(final UploadFile uploadFile) {
		_reUploadFile(uploadFile);
	}

	public void clear() {
		uploadDataHelper.stopAll();
		uploadManager.cancelAllUpload();
	}

	private boolean uploadNext() {
		// Runs synchronously on the caller's thread. That may be a worker thread started below, or
		// whichever thread delivered an upload callback.
		clearCache();
		boolean isUpLoad = false;
		_numberChange();
		List<UploadFile> uploadFiles = getUploadFromDB();
		// With a null or empty batch the manager is not called and false is returned.
		if (uploadFiles != null && uploadFiles.size() != 0) {
			isUpLoad = uploadManager.upload(uploadFiles, uploadHandler);
		}

		return isUpLoad;
	}

	private void _upload(final FolderInfo remoteFolder, final File file,
			final String uploadName) {
		final UploadFile uploadFile = getUploadFile(remoteFolder, file,
				uploadName);
		// Unlike the list variants, the single-file path inserts the row and starts uploading on
		// the caller's thread.
		saveUploadInDB(uploadFile);
		uploadNext();
	}

	private void _uploadShareFiles(final List<File> fileList) {
		// File sizes and the bulk insert run on a new thread, so this method returns before the
		// rows exist.
		new Thread() {
			@Override
			public void run() {
				List<File> uploadFileList = fileList;
				ArrayList<UploadFile> uploadfiles = new ArrayList<UploadFile>();

				for (File file : uploadFileList) {
					UploadFile uploadFile = new UploadFile();
					uploadFile.setPath(file.getAbsolutePath());
					uploadFile.setUploadName(file.getName());
					uploadFile.setFileSize(file.length());
					uploadFile.setProgress(0);
					// Files shared in from another app go to the fixed upload folder id with share
					// 0 and shared set to false, and are flagged as shared from another app.
					uploadFile.setFolderId(SyncFileConfig.REMOTE_FOLDER_NAME_UPLOAD);
					uploadFile.setStatus(UploadManager.TASK_STATUS_READAY);
					// The creation time is stored as Joda's ISO-8601 text of the current instant.
					uploadFile.setDates(new Instant().toString());
					uploadFile.setShareFromOtherApp(true);
					uploadFile.setShare(0);
					uploadFile.setShared(false);
					uploadfiles.add(uploadFile);
				}
				saveUploadsInDB(uploadfiles);
				uploadNext();
			}
		}.start();
	}

	private void _uploadFiles(final FolderInfo remoteFolder, final List<File> fileList) {
		new Thread() {
			@Override
			public void run() {
				List<File> uploadFileList = fileList;
				ArrayList<UploadFile> uploadfiles = new ArrayList<UploadFile>();

				for (File file : uploadFileList) {
					UploadFile uploadFile = new UploadFile();
					uploadFile.setPath(file.getAbsolutePath());
					uploadFile.setUploadName(file.getName());
					uploadFile.setFileSize(file.length());
					uploadFile.setProgress(0);
					// The remote folder supplies the target id and the sharing fields, so it must
					// not be null when the list is non-empty.
					uploadFile.setFolderId(remoteFolder.getId());
					uploadFile.setStatus(UploadManager.TASK_STATUS_READAY);
					uploadFile.setDates(new Instant().toString());
					uploadFile.setShare(remoteFolder.getShare());
					uploadFile.setShared(remoteFolder.isShared());
					uploadfiles.add(uploadFile);
				}
				saveUploadsInDB(uploadfiles);
				uploadNext();
			}
		}.start();

	}

	private void _reUploadFile(final UploadFile uploadFile) {
		// The row is put back into the ready status by _id before the next batch is read.
		uploadFile.setStatus(UploadManager.TASK_STATUS_READAY);
		uploadDataHelper.updateUploadFileBy_id(uploadFile);
		uploadNext();
	}

	private void _stopUploadFile(long _id) {
		Log.e("stopUploadFile", "stopUploadFile");
		uploadManager.cancelUpload(_id);
		UploadFile uploadfile = new UploadFile();
		// The long id is narrowed to int, so ids above 2147483647 would wrap. This partial record
		// carries only _id and the pause status into the update.
		uploadfile.set_id((int) _id);
		uploadfile.setStatus(UploadManager.TASK_STATUS_PAUSE);
		uploadDataHelper.updateUploadFile(uploadfile, 1);
		_numberChange();

	}

	private void _deleteUploadFile(long _id) {
		uploadManager.cancelUpload(_id);
		uploadDataHelper.deleteInfo((int) _id);
		_numberChange();

	}

	private void _deleteAllUploadFile() {
		uploadManager.cancelAllUpload();
		uploadDataHelper.deleteAll();
		_numberChange();
	}

	private void _stopAllUploadFile() {
		uploadManager.cancelAllUpload();
		uploadDataHelper.stopAll();
		_numberChange();
	}

	private void _startAllUploadFile() {
		uploadDataHelper.startAll();
		uploadNext();
	}

	private List<UploadFile> getUploadFromDB() {
		return uploadDataHelper.queryNestUploadFiles();
	}

	/**
	 * Sets the same fields as the list path, except that the upload name comes from the caller
	 * rather than from the file's own name.
	 */
	private UploadFile getUploadFile(FolderInfo remoteFolder, File sourceFile,
			String uploadName) {
		UploadFile uploadFile = new UploadFile();
		uploadFile.setPath(sourceFile.getAbsolutePath());
		uploadFile.setUploadName(uploadName);
		uploadFile.setFileSize(sourceFile.length());
		uploadFile.setProgress(0);
		uploadFile.setFolderId(remoteFolder.getId());
		uploadFile.setStatus(UploadManager.TASK_STATUS_READAY);
		uploadFile.setDates(new Instant().toString());
		uploadFile.setShare(remoteFolder.getShare());
		uploadFile.setShared(remoteFolder.isShared());
		return uploadFile;
	}

	private void saveUploadsInDB(ArrayList<UploadFile> uploadFiles) {
		uploadDataHelper.bulkInsert(uploadFiles);
	}

	private void saveUploadInDB(final UploadFile uploadFile) {
		uploadDataHelper.insert(uploadFile);
	}

	/**
	 * deletes cached files that no upload in the database still refers to
	 */
	private void clearCache() {
		// Every row must have a non-null encFilePath, because equals is called on it for each
		// plain file in the cache; directories are always kept. If there is no external cache
		// directory, or its listing fails, nothing is deleted.
		List<UploadFile> uploadFileInDb = uploadDataHelper.queryUploadFile();
		File cacheFolder = context.getExternalCacheDir();
		if (cacheFolder != null && cacheFolder.isDirectory()) {
			File[] fs = cacheFolder.listFiles();
			if (fs == null) {
				return;
			}
			for (File f : fs) {
				boolean shouldDelete = true;
				if (f.isDirectory()) {
					shouldDelete = false;
				} else {
					for (UploadFile uploadFile : uploadFileInDb) {
						if (uploadFile.getEncFilePath().equals(
								f.getAbsolutePath())) {
							shouldDelete = false;
						}
					}
				}
				if (shouldDelete) {
					f.delete();
				}
			}
		}
	}

	public UploadDataHelper getUploadDataHelper() {
		return uploadDataHelper;
	}

	/**
	 * Static nested class with a weak Context, so the handler, which lives on the main Looper's
	 * queue, does not keep the context reachable. If the context has been collected, getInstance
	 * receives null and still returns the existing controller.
	 */
	private static class SurUploadHandler extends UpLoadHandler {

		WeakReference<Context> mContext;

		public SurUploadHandler(Context context) {
			super(context.getMainLooper());
			mContext = new WeakReference<Context>(context);
		}

		public void onStartInThread(final UploadFile uploadFile) {
			Context context = mContext.get();
			UploadFileController.getInstance(context).uploadDataHelper
					.updateUploadFileBy_id(uploadFile);
			// obtainMessage targets this handler, so sendMessage runs onStartInMainThread on the
			// main Looper. The same message is also flattened into a broadcast.
			Message message = obtainMessage();
			message.what = UpLoadHandler.UPLOAD_START;
			message.obj = uploadFile;
			sendMessage(message);
			UploadFileController.getInstance(context)._sendStateIntent(UploadFileController
					.getInstance(context)._msg2Bundle(message));
		}

		public void onProcessUpdateInThread(final UploadFile uploadFile,
				int progress) {
			Context context = mContext.get();
			// Progress is saved through updateUploadFile and goes out only as a broadcast; no
			// message is posted to the main Looper.
			UploadFileController.getInstance(context).uploadDataHelper
					.updateUploadFile(uploadFile, 4);
			Message message = obtainMessage();
			message.what = UpLoadHandler.UPLOAD_PROGRESS_UPDATE;
			message.obj = uploadFile;
			Bundle bundle = message.getData();
			bundle.putInt(UpLoadHandler.BUNDLE_KEY_PROGRESS_VALUE, progress);
			message.setData(bundle);
			UploadFileController.getInstance(context)._sendStateIntent(UploadFileController
					.getInstance(context)._msg2Bundle(message));
		}

		public void onCompleteInThread(final UploadFile uploadFile,
				FileInfo info) {
			Context context = mContext.get();
			// The finished task's row is removed first. The returned FileInfo then updates the
			// record with the same id and share if one exists, and is inserted otherwise; a null
			// info skips this step.
			UploadFileController.getInstance(context).uploadDataHelper
					.deleteInfo(uploadFile.get_id());
			if (info != null) {
				FileInfo temp = ServiceContainer.getInstance()
						.getDMVController(context).getFileHelper()
						.queryFilebyFileId(info.getId(), info.getShare());
				if (temp != null) {
					ServiceContainer.getInstance().getDMVController(context)
							.getFileHelper().updateFileInfo(info);
				} else {
					ServiceContainer.getInstance().getDMVController(context)
							.getFileHelper().insert(info);
				}
			}
			Log.e("onCompleteInThread",
					"onCompleteInThread:" + uploadFile.getPath());

			Message message = obtainMessage();
			message.what = UpLoadHandler.UPLOAD_COMPLETE;
			message.obj = uploadFile;
			sendMessage(message);
			UploadFileController.getInstance(context)._sendStateIntent(UploadFileController
					.getInstance(context)._msg2Bundle(message));
			// Starting the next batch here chains the uploads: each completion triggers the next
			// database query.
			UploadFileController.getInstance(context).uploadNext();
		}

		public void onExceptionInThread(final UploadFile uploadFile,
				SolrozaOpenAPIException solrozaApiExceptionInfo) {
			Context context = mContext.get();
			UploadFileController.getInstance(context).uploadDataHelper
					.updateUploadFileBy_id(uploadFile);
			Message message = obtainMessage();
			message.what = UpLoadHandler.UPLOAD_EXCEPTION;
			message.obj = uploadFile;
			Bundle bundle = message.getData();
			// The exception travels as a Serializable in the message data, which _msg2Bundle nests
			// under "data" for broadcast receivers.
			bundle.putSerializable(UpLoadHandler.BUNDLE_KEY_EXCEPTION_INFO,
					solrozaApiExceptionInfo);
			message.setData(bundle);
			sendMessage(message);
			UploadFileController.getInstance(context)._sendStateIntent(UploadFileController
					.getInstance(context)._msg2Bundle(message));
			UploadFileController.getInstance(context).uploadNext();
		}

		public void onCanncelInThread(final UploadFile uploadFile) {
			Context context = mContext.get();
			UploadFileController.getInstance(context).uploadDataHelper
					.updateUploadFileBy_id(uploadFile);
			Message message = obtainMessage();
			message.what = UpLoadHandler.UPLOAD_CANCEL;
			message.obj = uploadFile;
			sendMessage(message);
			UploadFileController.getInstance(context)._sendStateIntent(UploadFileController
					.getInstance(context)._msg2Bundle(message));
			UploadFileController.getInstance(context).uploadNext();
		}
	}

	private void _numberChange() {
		Message msg = new Message();
		// A state broadcast with code 1023 and no UploadFile goes out before the count broadcast.
		msg.what = 1023;
		this._sendStateIntent(this._msg2Bundle(msg));
		int allNumber = uploadDataHelper.queryFileCount();
		int unStopNumber = uploadDataHelper.queryWaitUploadFileCount();
		_sendNumberIntent(allNumber, unStopNumber);
	}

	private void _sendStateIntent(final Bundle bundle) {
		Intent intent = new Intent("com.jd.solroza.upload.state.change");
		intent.putExtra("msg", bundle);
		context.sendBroadcast(intent);
	}

	private void _sendNumberIntent(final int allNumber, final int unStopNumber) {
		// Only the total count is put in the intent, under ALL_NUMBER.
		Intent intent = new Intent("com.jd.solroza.upload.number.change");
		intent.putExtra("ALL_NUMBER", allNumber);
		context.sendBroadcast(intent);
	}

	private Bundle _msg2Bundle(Message message) {
		Bundle bundle = new Bundle();
		bundle.putInt("what", message.what);
		// This is the layout that state-broadcast receivers read: "what", the UploadFile under
		// "obj" (which may be null), and the message data under "data". getData creates that
		// Bundle empty if none was set.
		bundle.putSerializable("obj", (UploadFile) message.obj);
		bundle.putBundle("data", message.getData());
		return bundle;
	}

}
