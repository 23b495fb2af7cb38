/*
 * Uploads, as a Runnable, one file described by a stored UploadFile record through UploadManager2,
 * and keeps that record's status, progress and completion time in the upload database via
 * UploadDataHelper. The constructor copies the record's fields and passes its status to setStatus.
 * run marks the task rapid, builds an uploader for either a file shared from another app or a file
 * with a target folder, and starts it. Listener callbacks route to complete, breaked and
 * updateProgress, which update the database and call the Handler's handleMessage directly, with an
 * arg1 code and usually this task in obj, on the calling thread.
 */
package com.jd.solroza.sync.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.UploadFile;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.db.UploadDataHelper;
import com.jd.solroza.services.http.HttpResult;
import com.jd.upload.UploadManager2;
import com.jd.upload.interf.UploadListener;
import com.jd.upload.pojo.ErrorsInfo;
import com.jd.upload.pojo.SyncFileEntity;
import com.jd.util.LogSolroZa;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class SyncTask implements Runnable {

	/**
	 * Message arg1 codes; complete sends MESSAGE_TASK_COMPLETE, while the other events here use
	 * literal codes.
	 */
	public static final int MESSAGE_START_SYNC = 0;
	public static final int MESSAGE_FILE_CHANGE = 1;
	public static final int MESSAGE_NETWORK_CHANGE = 2;
	public static final int MESSAGE_SETTING_CHANGE = 3;
	public static final int MESSAGE_TASK_COMPLETE = 4;

	/**
	 * Status codes persisted by setStatus; COMPLETE deletes the database row instead of updating
	 * it.
	 */
	public static final int TASK_STATUS_START = 0;
	public static final int TASK_STATUS_READAY = 1;
	public static final int TASK_STATUS_PAUSE = 2;
	public static final int TASK_STATUS_ERROR = 3;
	public static final int TASK_STATUS_CANCEL = 4;
	public static final int TASK_STATUS_COMPLETE = 5;
	public static final int TASK_STATUS_RAPID = 6;
	
	
	private AbsSyncTaskState state;
	
	/**
	 * Share settings copied from the record, passed to the uploader on the folder path and applied
	 * to the FileInfo returned on success.
	 */
	private int share = 0;
	private boolean isShared = false;

	/**
	 * Starts as READAY, but the constructor replaces it with the record's status.
	 */
	private int status=SyncTask.TASK_STATUS_READAY;

	public static final int FILE = 2;
	public static final int FOLDER = 1;

	private Context context;

	// 对应异步对应的上传类，可以根据上传情况进行取消等操作。
	private UploadManager2 uploadManager;

	private Handler handler;
	private File file;
	private String folder_id;
	private String uploadName;
	private String digest;

	/**
	 * 是否为其他应用分享过来的上传
	 */
	private boolean shareFlag;

	private int progress = 0;

	private UploadDataHelper uploadDataHelper;

	private boolean isStop = false;
	private int _id;

	/**
	 * Loaded from the record, then replaced by a "yyyy-MM-dd HH:mm:ss" timestamp when the upload
	 * completes.
	 */
	private String completeTime = null;

	private String createTime = null;

	public String getDigest() {
		return digest;
	}

	public String getRemoteDirPath() {
		return folder_id;
	}

	public File getFile() {
		return file;
	}

	public Context getContext() {
		return context;
	}

	private String createdName;

	void complete() {
		complete(false);
	}

	/**
	 * Writes the completion time first, while the row still exists, then sets COMPLETE, which
	 * deletes the row; the handler then gets MESSAGE_TASK_COMPLETE with this task and the flag b
	 * under "BUNDLE_KEY_IF_STATISTIC".
	 */
	void complete(boolean b) {
		Log.i("[SyncTask]", "[complete]");
		completeTime();
		Message message = Message.obtain();
		setStatus(TASK_STATUS_COMPLETE);
		message.arg1 = MESSAGE_TASK_COMPLETE;

		//提示其他的异步上传有完成的文档
		Bundle bundle = new Bundle();
		bundle.putBoolean("BUNDLE_KEY_IF_STATISTIC", b);
		message.setData(bundle);
		
		message.obj = SyncTask.this;
		handler.handleMessage(message);
	}

	private void completeTime() {
		Date nowTime = new Date();
		SimpleDateFormat completeTimetemp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.completeTime = completeTimetemp.format(nowTime);
		// A partial record holding only the id and completion time is written with update mode 2.
		UploadFile upload = new UploadFile();
		upload.set_id(this._id);
		upload.setCompleteTime(completeTime);
		uploadDataHelper.updateUploadFile(upload, 2);
	}

	void breaked(String msg, HttpResult result) {
		Log.e("SyncTask", "breaked");
		Message message = Message.obtain();
		message.arg1 = 105;
		// Keeps a PAUSE or CANCEL set earlier: the error listener sets PAUSE on "Cancel" and
		// passes a null result, so the status stays PAUSE and no bundle is attached.
		if (status != TASK_STATUS_CANCEL && status != TASK_STATUS_PAUSE){
			// A non-null result must be an ErrorsInfo, whose code is stored; a null result stores
			// code 0.
			setStatus(TASK_STATUS_ERROR, result != null ? ((ErrorsInfo)result).getCode() : 0);
		}
		message.obj = this;
		if (result != null) {
			Bundle b = new Bundle();
			b.putSerializable("error", result);
			message.setData(b);
		}
		handler.handleMessage(message);
	}

	public SyncTask(Context context, UploadFile uploadfile, Handler handler) {
		this.context = context;
		this.file = new File(uploadfile.getPath());
		this.set_id(uploadfile.get_id());
		this.handler = handler;
		this.folder_id = uploadfile.getFolderId();
		this.uploadName = uploadfile.getUploadName();
		this.share = uploadfile.getShare();
		this.isShared = uploadfile.isShared();
		this.completeTime = uploadfile.getCompleteTime();
		this.createTime = uploadfile.getDates();
		this.shareFlag = uploadfile.isShareFromOtherApp();
		
		// Must exist before setStatus, which writes the record's own status and creation date back
		// through it.
		uploadDataHelper = new UploadDataHelper(context);
		setStatus(uploadfile.getStatus());
		LogSolroZa.d("[SyncTask]:SyncTask", "path:" + this.file.getAbsolutePath() + "&status:" + uploadfile.getStatus());
	}

	protected String getCreatedName() {
		return createdName;
	}

	protected void setCreatedName(String createdName) {
		this.createdName = createdName;
	}

	 @Override
	 public void run() {
	 
	 LogSolroZa.i("[SyncTask]", "[run]: start upload " + file.getAbsolutePath());
	 // Both branches mark the task rapid first; the shared branch labels the entity "Upload_Share"
	 // and passes no folder, name or share settings, while the other labels it "Upload_Hand" and
	 // passes all of them.
	 if(shareFlag){
		 updateRapidState();
		 uploadManager = new UploadManager2(
	                this.context,
	                new SyncFileEntity(
	                		this.context,
	                        file, "Upload_Share"),
	                new UploadListener() {
	                    @Override
	                    public void success(SyncFileEntity entity, HttpResult result) {
	                        if (result != null) {
	                            FileInfo fileInfo = (FileInfo) result;
	                            fileInfo.setShared(isShared);
	                            fileInfo.setShare(share);
	                            ServiceContainer.getInstance().getDMVController(context).addUploadedFileInfo(fileInfo.getParent().getId(), file.getAbsolutePath(), file.lastModified());
	                            ServiceContainer.getInstance().getDMVController(context).deleteDBFile(fileInfo);
	                            ServiceContainer.getInstance().getDMVController(context).addFile(fileInfo);
	                        }
	                        complete();
	                    }

	                    @Override
	                    public void error(SyncFileEntity entity, HttpResult result) {
	                        // A null result or any message other than "Cancel" ends in breaked
	                        // with status ERROR.
	                        if (result != null && ((ErrorsInfo)result).getMessage().equals("Cancel")) {
	                            setStatus(TASK_STATUS_PAUSE);
	                            breaked("Cancel", null);
	                        } else {
	                            breaked("error", result);
	                        }

	                    }

	                    @Override
	                    public void progress(long p) {
	                        // The long progress is narrowed to int before it is stored.
	                        updateProgress((int) p);
	                    }
	                });
	        uploadManager.handleUpload();
	 }else{
	 updateRapidState();
	 uploadManager = new UploadManager2(
	 this.context,
	 new SyncFileEntity(
	 this.context,
	 file, "Upload_Hand"),
	 this.folder_id,
	 this.uploadName,
	 this.isShared,
	 this.share,
	 new UploadListener() {
	 @Override
	 public void success(SyncFileEntity entity, HttpResult result) {
	 // Same handling as the shared branch, with share read from the task.
	 if( result != null) {
	 FileInfo fileInfo = (FileInfo) result;
	 fileInfo.setShare(SyncTask.this.share);
	 fileInfo.setShared(isShared);
	 ServiceContainer.getInstance().getDMVController(context)
	 .addUploadedFileInfo(fileInfo
	 .getParent().getId(), file.getAbsolutePath(), file.lastModified());
	 ServiceContainer.getInstance().getDMVController(context).deleteDBFile(fileInfo);
	 ServiceContainer.getInstance().getDMVController(context).addFile(fileInfo);
	 }
	 complete();
	 }
	 
	 @Override
	 public void error(SyncFileEntity entity, HttpResult result) {
	 if (result != null && ((ErrorsInfo)result).getMessage().equals("Cancel")) {
	 setStatus(TASK_STATUS_PAUSE);
	 breaked("Cancel", null);
	 } else {
	 breaked("error", result);
	 }
	 }
	 
	 @Override
	 public void progress(long p) {
	 updateProgress((int)p);
	 }
	 });
	 uploadManager.handleUpload();
	 }

	 }

	public void stop() {
		isStop = true;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		setStatus(status, 0);
	}

	/**
	 * Updates the field, then the database: COMPLETE deletes the row by id, and any other status
	 * updates it in mode 1 with the creation date and error code.
	 */
	public void setStatus(int status, int errorCode) {
		this.status = status;
		UploadFile upload = new UploadFile();
		upload.set_id(this._id);
		upload.setDates(this.getCreateTime());
		upload.setStatus(status);
		upload.setErrorCode(errorCode);
		LogSolroZa.d("[SyncTask]:setStatus", "id:" + this.folder_id + "&path:" + this.file.getAbsolutePath() + "&dates:" + this.getCreateTime());
		if (status == TASK_STATUS_COMPLETE) {
			uploadDataHelper.deleteInfo(this._id);
		} else {
			uploadDataHelper.updateUploadFile(upload, 1);
		}
		LogSolroZa.d("[SyncTask]:setStatus", "status:" + this.status);
	}

	public void updateProgress(int progress) {
		// The check uses the stored value: once it has reached 100, later values are ignored and
		// 100 is kept.
		if (this.progress < 100) {
			this.progress = progress;
		} else {
			this.progress = 100; 
		}
		Message message = Message.obtain();
		message.arg1 = 106;
		// While not COMPLETE, status becomes START unless it is CANCEL, the progress is written in
		// update mode 4 and the handler is told; once COMPLETE, the row is deleted and no message
		// is sent.
		if (status != TASK_STATUS_COMPLETE) {
			if (status != TASK_STATUS_CANCEL) {
				LogSolroZa.d("[SyncTask]:updateProgress", "setStatus 0");
				setStatus(TASK_STATUS_START);
			}
			UploadFile upload= new UploadFile();
			upload.set_id(this._id);
			upload.setDates(this.getCreateTime());
			upload.setStatus(status);
			upload.setProgress(this.progress);
			uploadDataHelper.updateUploadFile(upload, 4);
			handler.handleMessage(message);
		} else {
			uploadDataHelper.deleteInfo(this._id);
		}
	}
	
	public void updateRapidState() {
		Message message = Message.obtain();
		message.arg1 = 118;
		// The message with code 118 is sent even when the task is already complete.
		if (status != TASK_STATUS_COMPLETE) {
			setStatus(TASK_STATUS_RAPID);
		} 
		handler.handleMessage(message);
	}

	public int getProgress() {
		return progress;
	}

	public String getCompleteTime() {
		return this.completeTime;
	}

	public String getCreateTime() {
		return this.createTime;
	}

	/**
	 * 取消所有的操作.
	 */
	public void cancel() {
		// Before run creates the uploader, this does nothing.
		if (uploadManager != null) {
			uploadManager.cancel();
		}
	}

	public int get_id() {
		return _id;
	}

	/**
	 * The id keys every database update and deletion for this task.
	 */
	public void set_id(int _id) {
		this._id = _id;
	}

}
