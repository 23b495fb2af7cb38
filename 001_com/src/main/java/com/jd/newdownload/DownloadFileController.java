/*
 * Keeps a database-backed queue of file and folder downloads and runs them one at a time,
 * alongside a separate single "open" download that can pause queued downloads of the same file.
 * Most public methods hand off to background threads. These threads build DownloadFile records
 * through dmvController, insert or update them through downloadFileDataHelper, and then call
 * _startDownloadFiles. That method creates one Handler on a HandlerThread and passes it into every
 * DownloadTask; the handler routes each message by its arg1 code to callbacks that broadcast
 * intents, clear runningTask or runningOpenTask and start the next queued file. Folder operations
 * walk the tree recursively, with a new thread per subfolder, so runningTask, runningOpenTask and
 * stopId are read and written from many threads.
 */
package com.jd.newdownload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import business.solroza.dmv.dao.Sort;

import com.jd.download.DownloadFile;
import com.jd.download.DownloadFolder;
import com.jd.solroza.dmv.DMVController;
import com.jd.solroza.dmv.beans.FileFather;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.db.DownLoadFileDataHelper;
import com.jd.solroza.services.db.DownLoadFolderDataHelper;
import com.jd.solroza.sync.createfile.CreateFileException;
import com.jd.util.FileUtil;
import com.jd.util.LogSolroZa;
import com.jd.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadFileController {

	public static final String TAG = "DownloadFileController";
	
	/**
	 * Operation codes that select what _operateMroe, _loadFolderData, _getCurrentPageFile,
	 * _getCurrentPageFolder and _addToList do to each item.
	 */
	private static final int DELETE_DOWNLOAD_FOLDER = 1;
	private static final int DOWNLOAD_DOWNLOAD_FOLDER = 2;
	private static final int CANCEL_DOWNLOAD_FOLDER = 3;
	
	/**
	 * fileID of a file whose queued records were stopped so an open of it could run. While it is
	 * non-empty, _downloadNext skips that file id. openOver requeues those records and resets it
	 * to the empty string, which means "none".
	 */
	private String stopId = "";
	
	private Context context;
	/**
	 * The single queued download now executing; null means idle. _downloadNext only starts a task
	 * when this is null, so each terminal callback must reset it first.
	 */
	private DownloadTask runningTask;
	/**
	 * The open download, tracked apart from the queue so that opening a file does not wait for
	 * queued downloads.
	 */
	private DownloadTask runningOpenTask;
	/**
	 * Created lazily by _generateUploadHandler; all task callbacks run on its HandlerThread, not
	 * on the caller's thread.
	 */
	private Handler downloadHandler;
	
	private DownLoadFileDataHelper downloadFileDataHelper;
	private DownLoadFolderDataHelper downLoadFolderDataHelper;
	
	protected DMVController dmvController = null;

	/**
	 * Only builds the database helpers and looks up the DMVController; no thread or handler exists
	 * until the first start call.
	 */
	public DownloadFileController(Context context) {
		super();
		this.context = context;
		downloadFileDataHelper = new DownLoadFileDataHelper(context);
		downLoadFolderDataHelper = new DownLoadFolderDataHelper(context);
		dmvController = ServiceContainer.getInstance().getDMVController(context);
	}

	/**
	 * Resumes the queue from whatever records are in the database, then broadcasts the counts;
	 * this runs synchronously on the caller's thread.
	 */
	public void startDownload(){
		_startDownloadFiles();
	}
	
	public void openFile(FileInfo file,boolean isVersion){
		_openFile(file,isVersion);
	}
	
	/**
	 * The list may mix FolderInfo and FileInfo items; _operateMroe branches on the runtime type.
	 */
	public void downloadFiles(List<FileFather> files){
		_operateMroe(files, null, DOWNLOAD_DOWNLOAD_FOLDER);
	}
	
	public void downloadVersionFiles(ArrayList<FileInfo> files){
		_downloadFiles(files, true,true);
	}
	
	public void downloadFile(FileInfo file){
		_downloadFile(file, false,true);
	}
	
	public void downloadVersionFile(FileInfo file){
		_downloadFile(file, true,true);
	}
	
	public void downloadFolder(FolderInfo folder){
		_downLoadFolder(folder , null );
	}
	
	public void deleteDownFiles(List<FileFather> files){
		_operateMroe(files, null, DELETE_DOWNLOAD_FOLDER);
	}
	
	public void deleteDownFile(int _id){
		_deleteDownloadFile(_id);
	}
	
	public void deleteDownFolder(FolderInfo folder){
		_deleteDownloadFolder(folder, null );
	}

	public void stopOpenFile(){
		_stopOpenFile();
	}
	
	public void stopDownloadFile(int _id){
		_stopDownloadFile(_id);
	}
	
	public void stopDownloadFolder(){
		
	}
	
	public void retryDownloadFile(int _id){
		_reDownloadFile(_id);
	}
	
	public void getUnFinishCount(){
		
	}
	
	/**
	 * Stops every record through the helper and forgets the running task; the handler thread and
	 * runningOpenTask are left as they are.
	 */
	public void clear(){
		downloadFileDataHelper.stopAll();
		runningTask = null;
	}
	
	/**
	 * Same record building as _downloadFile, but the whole list is handled on one thread and the
	 * queue is started only once, after the loop.
	 */
	private void _downloadFiles(final ArrayList<FileInfo> files,final boolean isVersion, final boolean is_download_root){		
		new Thread (){
			
			public void run() {
				for (FileInfo file : files) {
					String rootShareFolderID = null;
					if (file.isShared()) {
						rootShareFolderID = dmvController
								.getFolderSharedID(file.getParent().getId(),
										file.getShare());
					}
					StringBuilder url = dmvController.getURL(file, isVersion,rootShareFolderID); 
					String name = dmvController.getFileName(file, isVersion);
					
					DownloadFile downFile = new DownloadFile();
					downFile.totalSize = file.getSize() == null ? 0L : Long
							.valueOf(file.getSize()).longValue();
					downFile.url = url.toString();
					downFile.dates = StringUtil.localDate2utc(System
							.currentTimeMillis());
					LogSolroZa.e("downloadFiles", "url:" + downFile.url);
					downFile.downloadSize = 0L;
					downFile.isCancel = false;
					downFile.fileID = file.getId();
					downFile.downloadState = 4;// 直接加载入非下载队列
					downFile.savePath = dmvController.getSavePath(file);
					downFile.downloadName = name;
					downFile.digest = file.getDigest();
					downFile.isVersion = isVersion;
					downFile.isShared = file.isShared();
					downFile.parent_is_root = is_download_root;
					file.setDownloadFile(downFile);

					// Returns {record id, state}, with id -1 when no record has this save path and
					// name.
					int[] result = downloadFileDataHelper.isExistInDB(downFile.savePath, downFile.downloadName);
					// States 0, 2 and 4 are left untouched because the record is already waiting
					// or active. Any other state, such as 1 written by _stopDownloadFile, is
					// overwritten under the existing id. For example, a stopped record {7, 1} gets
					// id 7, downloadState 4 and downloadSize 0.
					if (-1 != result[0]) {
						int state = result[1];
						if (state != 0
								&& state != 2
								&& state != 4) {
							// 已经下载过的记录中
							LogSolroZa.e("_downloadFile", "已在下载过的记录中");
							downFile.id = result[0];
							downloadFileDataHelper.updateDownLoadInfo(downFile);
						} else {
							// 已在未下载队列中
							LogSolroZa.e("_downloadFile", "已在未下载队列中");
						}
					} else {
						LogSolroZa.e("_downloadFile", "无记录");
						downloadFileDataHelper.insert(file);
					}
				}
				_startDownloadFiles();
			};
			
		}.start();

	}
	/**
	 * Each call runs on its own thread and calls _startDownloadFiles itself, so a folder walk that
	 * calls this once per file starts many short threads.
	 */
	private void _downloadFile(final FileInfo file,final boolean isVersion, final boolean is_download_root){		
		new Thread (){
			
			public void run() {
				
				String rootShareFolderID = null;
				if (file.isShared()) {
					rootShareFolderID = dmvController
							.getFolderSharedID(file.getParent().getId(),
									file.getShare());
				}
				StringBuilder url = dmvController.getURL(file, isVersion,rootShareFolderID); 
				String name = dmvController.getFileName(file, isVersion);
				
				DownloadFile downFile = new DownloadFile();
				// A null size is stored as 0 rather than failing.
				downFile.totalSize = file.getSize() == null ? 0L : Long
						.valueOf(file.getSize()).longValue();
				downFile.url = url.toString();
				downFile.dates = StringUtil.localDate2utc(System
						.currentTimeMillis());
				LogSolroZa.e("downloadFiles", "url:" + downFile.url);

				downFile.downloadSize = 0L;
				downFile.isCancel = false;
				downFile.fileID = file.getId();
				downFile.downloadState = 4;// 直接加载入非下载队列
				downFile.savePath = dmvController.getSavePath(file);
				
				downFile.downloadName = name;
				downFile.digest = file.getDigest();
				downFile.isVersion = isVersion;
				downFile.isShared = file.isShared();
				
				downFile.parent_is_root = is_download_root;
				// The record must be attached before insert(file), because insert receives the
				// FileInfo, not downFile.
				file.setDownloadFile(downFile);

				int[] result = downloadFileDataHelper.isExistInDB(downFile.savePath, downFile.downloadName);
				if (-1 != result[0]) {
					int state = result[1];
					if (state != 0
							&& state != 2
							&& state != 4) {
						// 已经下载过的记录中
						LogSolroZa.e("_downloadFile", "已在下载过的记录中");
						downFile.id = result[0];
						downloadFileDataHelper.updateDownLoadInfo(downFile);
					} else {
						// 已在未下载队列中
						LogSolroZa.e("_downloadFile", "已在未下载队列中");
					}
				} else {
					LogSolroZa.e("_downloadFile", "无记录");
					downloadFileDataHelper.insert(file);
				}
				_startDownloadFiles();
			};
			
		}.start();

	}
	
	/**
	 * Builds the same kind of record as a download but writes nothing to the database and leaves
	 * parent_is_root unset; the record only travels inside the FileInfo to _startOpenFile.
	 */
	private void _openFile(final FileInfo file,final boolean isVersion){		
		new Thread (){
			
			public void run() {
				String rootShareFolderID = null;
				if (file.isShared()) {
					rootShareFolderID = dmvController
							.getFolderSharedID(file.getParent().getId(),
									file.getShare());
				}
				StringBuilder url = dmvController.getURL(file, isVersion,rootShareFolderID); 
				String name = dmvController.getFileName(file, isVersion);
				
				DownloadFile downFile = new DownloadFile();
				downFile.totalSize = file.getSize() == null ? 0L : Long
						.valueOf(file.getSize()).longValue();
				downFile.url = url.toString();
				downFile.dates = StringUtil.localDate2utc(System
						.currentTimeMillis());
				LogSolroZa.e("downloadFiles", "url:" + downFile.url);

				downFile.downloadSize = 0L;
				downFile.isCancel = false;
				downFile.fileID = file.getId();
				downFile.downloadState = 4;// 直接加载入非下载队列
				downFile.savePath = dmvController.getSavePath(file);
				downFile.downloadName = name;
				downFile.digest = file.getDigest();
				downFile.isVersion = isVersion;
				downFile.isShared = file.isShared();
				
				file.setDownloadFile(downFile);

				_startOpenFile(file,isVersion);
			};
			
		}.start();

	}
	
	/**
	 * getFolderSharedID and the folder-row insert run on the caller's thread; only the walk
	 * through the folder contents runs in the background.
	 */
	private void _downLoadFolder( FolderInfo folder , Handler handler ){

		String rootShareFolderID = dmvController.getFolderSharedID(folder.getParent().getId(), folder.getShare());
		
		_downloadFolder(folder , true );
		_loadFolderData(folder, handler,rootShareFolderID, DOWNLOAD_DOWNLOAD_FOLDER);
	}
	
	/**
	 * Reads runningTask when the thread runs, not when it is created, so a field cleared in
	 * between means nothing runs.
	 */
	class DownloadFilesThread extends Thread {
		public void run() {
			if (runningTask != null)
				runningTask.run();
		}
	}
	
	class DownloadOpenFilesThread extends Thread {
		public void run() {
			if (runningOpenTask != null)
				runningOpenTask.run();
		}
	}
	
	/**
	 * The handler must exist before _downloadNext builds a DownloadTask with it; the count
	 * broadcast is sent whether or not a task started.
	 */
	private void _startDownloadFiles() {
		_generateUploadHandler();
		_downloadNext();
		_numberChange();
	}
	

	/**
	 * Replaces any current runningOpenTask without cancelling it.
	 */
	private void _startOpenFile( FileInfo file ,boolean isVersion ){
		_generateUploadHandler();	
		runningOpenTask = new DownloadTask(context, file, downloadHandler,true,isVersion);
		_openNext();
	
	}
	
	/**
	 * Synchronized so the null check and assignment of runningTask cannot interleave between the
	 * many threads that call this. The status is set to 2 before the task's thread starts.
	 */
	private synchronized void _downloadNext() {
		Log.i(TAG, "[downloadNext]000");
		if (runningTask == null) {
			if(TextUtils.isEmpty(stopId)){
				runningTask = _getNextTask();
			}else{
				runningTask = _getNextTaskExcludeFileId(stopId);
			}
			Log.i(TAG, "[downloadNext]111");
			if (runningTask != null) {
				Log.i(TAG, "[downloadNext]222");
				runningTask.setStatus(2);
				new DownloadFilesThread().start();
			}
		}
	}
	
	/**
	 * Runs on the handler thread when an open ends. stopId is cleared before the retries so that
	 * _downloadNext no longer excludes that file. Each state-1 record for it goes back to state 4
	 * and the queue restarts. The preview cache is emptied afterwards.
	 */
	private void openOver(){
		runningOpenTask = null;
		if(!TextUtils.isEmpty(stopId)){
			List<FileInfo> files =  downloadFileDataHelper.queryDownloadFileState1ByFileId(stopId);
			stopId = "";
			if(files == null || files.size() == 0){
				
			}else {
				for (FileInfo f : files) {
					retryDownloadFile(f.getDownloadFile().id);
				}
			}
		}
		clearPreviewCache();
	}
	
	private void _openNext(){
		Log.i(TAG, "[_openNext]000");
		if(runningOpenTask != null){
			// Stops every waiting or active record for the same fileID so the open download does
			// not compete with it.
			int stopCount = _stopDownloadByFileId(runningOpenTask.getDownloadFile().fileID);
			Log.i(TAG, "[_openNext]111:"+stopCount);
			// stopId is set only if at least one record was stopped. For example, two queued
			// entries for one file (a version and a current copy) give stopCount 2, so stopId
			// becomes that fileID.
			if(stopCount != 0 && stopCount != -1){
				stopId = runningOpenTask.getDownloadFile().fileID;
				Log.i(TAG, "[_openNext]222:"+stopId);
			}
			runningOpenTask.setStatus(2);
			new DownloadOpenFilesThread().start();
		}
	}
	
	/**
	 * Returns how many records were stopped. Each goes through stopDownloadFile, which cancels the
	 * running task if it matches, writes state 1 with size 0 and broadcasts.
	 */
	private int _stopDownloadByFileId(String fileId){
		
		List<FileInfo> files = downloadFileDataHelper.queryDownloadFileState024ByFileId(fileId);
		int size = 0;
		if(files == null || files.size() == 0){
			
		}else {
			for (FileInfo f : files) {
				stopDownloadFile(f.getDownloadFile().id);
			}
			size = files.size();
		}
		return size;
	}
	
	/**
	 * An IOException from the delete is only printed; the open flow carries on either way.
	 */
	private void clearPreviewCache(){
		Log.i(TAG, "[clearPreviewCache]1"+System.currentTimeMillis());
		File cacheFolder = FileUtil.getPreviewCacheDirectory(context);
		try {
			FileUtil.delAll_OnlyFile(cacheFolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "[clearPreviewCache]2"+System.currentTimeMillis());
	}
	
	/**
	 * Deletes every entry in the download cache directory whose name is not digest+fileID of a
	 * record from queryUnDownloadFile. For example, a record with digest "d" and fileID "42" keeps
	 * the entry "d42". When the query returns null or an empty list, every entry is deleted.
	 */
	private void clearDownloadCache(){
		
		Log.i(TAG, "[clearCache]1"+System.currentTimeMillis());
		List<FileInfo> downloadFileInDb = downloadFileDataHelper.queryUnDownloadFile();
		File cacheFolder = FileUtil.getDownloadCacheDirectory(context);
		
		if(cacheFolder.isDirectory()){
			File[] fs = cacheFolder.listFiles();
			if(fs == null || fs.length == 0){
				
			}else {
				for (File f : fs) {
					boolean shouldDelete = true;
					if(downloadFileInDb == null || downloadFileInDb.size() == 0){
						
					}else {
						for (FileInfo fileInfo : downloadFileInDb) {
							Log.i(TAG, "[clearCache]mmm:"+f.getName());
							if((fileInfo.getDownloadFile().digest+fileInfo.getDownloadFile().fileID).equals(f.getName())){
								shouldDelete = false;
							}
						}
					}
					if(shouldDelete){
						Log.i(TAG, "[clearCache]ooo:"+f.getName());
						f.delete();
					}
				}
			}
		}
		
		
		
		Log.i(TAG, "[clearCache]2"+System.currentTimeMillis());
	}
	
	private DownloadTask _getNextTask() {
		FileInfo downloadFile = _queryNextDownloadFile();
		if (downloadFile == null) {
			return null;
		} else {
			return new DownloadTask(context, downloadFile, downloadHandler,false,false);
		}
	}
	
	/**
	 * Used while stopId is set, so a file being opened is not restarted by the queue.
	 */
	private DownloadTask _getNextTaskExcludeFileId(String fileId) {
		FileInfo downloadFile = downloadFileDataHelper.queryNestDownloadFileExcludeFileId(fileId);
		if (downloadFile == null) {
			return null;
		} else {
			return new DownloadTask(context, downloadFile, downloadHandler,false,false);
		}
	}
	
	/**
	 * Creates the handler once and reuses it afterwards. Codes 1 and 101 only broadcast state.
	 * Codes 4, 5 and 6 end a queued task and 104, 105 and 106 end the open task. Code 1022 is
	 * handled as a queued-task error; unknown codes are ignored.
	 */
	@SuppressLint("HandlerLeak") private Handler _generateUploadHandler() {
		if (downloadHandler == null) {
			HandlerThread processor = new HandlerThread("ddd");
			processor.start();
			downloadHandler = new Handler(processor.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					Log.e("handleMessage", "msg.arg1:" + msg.arg1);
					switch (msg.arg1) {
					case 1:
					case 101:
						ontaskChange(msg);
						break;
					case 4:
						ontaskComplete(msg);
						break;
					case 5:
						// The error is read from the "error" key of the message data; both
						// ontaskError overloads then behave the same.
						if(msg.getData() != null){
							CreateFileException error = (CreateFileException) msg.getData()
									.getSerializable("error");
							ontaskError(msg,error);
						}else {
							ontaskError(msg);
						}
						break;
					case 6:
						ontaskCancel(msg);
						break;
						
					//below is for open
					case 104:
						onOpenTaskComplete(msg);
						break;
					case 105:
						if(msg.getData() != null){
							CreateFileException error = (CreateFileException) msg.getData()
									.getSerializable("error");
							onOpenTaskError(msg,error);
						}else {
							onOpenTaskError(msg);
						}
						break;
					case 106:
						onOpenTaskCancel(msg);
						break;
						
					case 1022:
						ontaskError(msg);
						break;
					default:
						break;
					}
				}

			};
		}

		return downloadHandler;
	}
	
	/**
	 * A progress-style update: only a broadcast, so runningTask stays set.
	 */
	private void ontaskChange(Message msg) {
		_sendStateIntent(_msg2Bundle(msg));
	}
	
	/**
	 * runningTask must be nulled before _downloadNext, or the next queued file would never start.
	 */
	private void ontaskError(Message msg){
		LogSolroZa.e(TAG, "ontaskError");
		_sendStateIntent(_msg2Bundle(msg));
		_sendNumberIntent();
		runningTask = null;
		_downloadNext();
	}
	
	private void ontaskCancel(Message msg){
		LogSolroZa.e(TAG, "ontaskCancel");
		_sendStateIntent(_msg2Bundle(msg));
		_sendNumberIntent();
		runningTask = null;
		_downloadNext();
	}
	
	private void ontaskError(Message msg,CreateFileException e){
		LogSolroZa.e(TAG, "ontaskError");
		_sendStateIntent(_msg2Bundle(msg));
		_sendNumberIntent();
		runningTask = null;
		_downloadNext();
	}
	
	/**
	 * The cache cleanup runs before the next task is picked, on the handler thread.
	 */
	private void ontaskComplete(Message msg){
		LogSolroZa.e(TAG, "ontaskComplete");
		_sendStateIntent(_msg2Bundle(msg));
		_sendNumberIntent();
		runningTask = null;
		clearDownloadCache();
		_downloadNext();
	}
	
	/**
	 * The open callbacks only broadcast and then hand over to openOver; they never touch
	 * runningTask.
	 */
	private void onOpenTaskError(Message msg){
		LogSolroZa.e(TAG, "onOpenTaskError");
		_sendStateIntent(_msg2Bundle(msg));
		openOver();
	}
	
	private void onOpenTaskCancel(Message msg){
		LogSolroZa.e(TAG, "onOpenTaskCancel");
		_sendStateIntent(_msg2Bundle(msg));
		openOver();
	}
	
	private void onOpenTaskError(Message msg,CreateFileException e){
		LogSolroZa.e(TAG, "onOpenTaskError");
		_sendStateIntent(_msg2Bundle(msg));
		openOver();
	}
	
	private void onOpenTaskComplete(Message msg){
		LogSolroZa.e(TAG, "onOpenTaskComplete");
		_sendStateIntent(_msg2Bundle(msg));
		openOver();
	}
	
	/**
	 * A synthetic message with arg1 1021 and no obj, so receivers get a state bundle holding only
	 * the code and an empty data bundle.
	 */
	private void _numberChange(){
		Message msg = new Message();
		msg.arg1 = 1021;
		_sendStateIntent(_msg2Bundle(msg));
		_sendNumberIntent();
	}
	
	private void _sendStateIntent(Bundle bundle) {
		Intent intent = new Intent("com.jd.solroza.download.state.change");
		intent.putExtra("msg", bundle);
		context.sendBroadcast(intent);
	}
	
	private void _sendNumberIntent() {
		Intent intent = new Intent("com.jd.solroza.download.number.change");
		context.sendBroadcast(intent);
	}
	
	/**
	 * obj is cast to DownloadFile; null passes through as a null extra, but any other type would
	 * throw ClassCastException.
	 */
	private Bundle _msg2Bundle(Message message) {
		Bundle bundle = new Bundle();
		bundle.putInt("arg1", message.arg1);
		bundle.putSerializable("obj", (DownloadFile) message.obj);
		bundle.putBundle("data", message.getData());
		return bundle;
	}
	
	

	/**
	 * Moves the record with this id back to state 4 in the database on a new thread, then restarts
	 * the queue from that same thread.
	 */
	private void _reDownloadFile(final int _id){
		new Thread(){
			public void run(){
				DownloadFile downloadFile = new DownloadFile();
				downloadFile.downloadState = 4;// 可以重新下载的
				downloadFile.id = _id;
				downloadFileDataHelper.updateDownLoadState(
						downloadFile, 1);

				_startDownloadFiles();
			}
		}.start();
	}
	
	/**
	 * The running task is cancelled only when its record id matches, but the database row is reset
	 * to state 1 with size 0 either way. runningTask stays set until a handler callback clears it.
	 */
	private void _stopDownloadFile(int _id) {
		if (runningTask != null) {
			if (runningTask.getDownloadFile().id == _id){
				runningTask.cancel();
			}
		}

		DownloadFile downloadFile = new DownloadFile();
		downloadFile.downloadState = 1;// 可以重新下载的
		downloadFile.downloadSize = 0L;
		downloadFile.id = _id;
		downloadFileDataHelper.updateDownLoadState(downloadFile,
				1);

		_numberChange();
	}
	
	private void _stopOpenFile(){
		if (runningOpenTask != null) {
			runningOpenTask.cancel();
		}
	}
	
	/**
	 * Cancels the matching running task, then removes the row entirely, so a later download of the
	 * same file is handled as a new record.
	 */
	private void _deleteDownloadFile(int _id){
		if(runningTask != null){
			if(runningTask.getDownloadFile().id == _id)
				runningTask.cancel();
		}

		DownloadFile downloadFile = new DownloadFile();
		downloadFile.downloadState = 1;// 可以重新下载的
		downloadFile.downloadSize = 0L;
		downloadFile.id = _id;

		downloadFileDataHelper.deleteByid(_id);
		
		_numberChange();
	}
	
	/**
	 * Removes only this folder's own row; its files and subfolders are removed by the
	 * _loadFolderData walk.
	 */
	private void _deleteDownloadFolder(int _id) {
		DownloadFolder downloadFolder = new DownloadFolder();
		downloadFolder.downloadState = 1;// 可以重新下载的
		downloadFolder.downloadNum = 0L;
		downloadFolder.id = _id;
		downLoadFolderDataHelper.deleteByid(_id);
		_numberChange();
	}
	
	/**
	 * With DELETE_DOWNLOAD_FOLDER the walk lists children from the local download tables, so only
	 * recorded items are removed.
	 */
	private void _deleteDownloadFolder(FolderInfo folder,Handler handler){
		_deleteDownloadFolder(folder.getDownloadFolder().id);
		_loadFolderData(folder, handler,null, DELETE_DOWNLOAD_FOLDER);
	}

	/**
	 * An empty list returns without starting a thread. The root share folder id is looked up only
	 * for shared folders; for plain folders it is passed on as null.
	 */
	private void _operateMroe(final List<FileFather> infos, final Handler handler, final int doWhat){
		if(infos.size() == 0)return;
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (FileFather fileFather : infos) {
						if(fileFather instanceof FolderInfo){
							String rootShareFolderID = null;
							if (fileFather.isShared()) {
								rootShareFolderID = dmvController.getFolderSharedID(fileFather.getParent().getId(), fileFather.getShare());
							}
							
							FolderInfo info = (FolderInfo)fileFather;
							switch (doWhat) {
							case DELETE_DOWNLOAD_FOLDER:
								_deleteDownloadFolder(info.getDownloadFolder().id);
								_loadFolderData(info, handler,null, DELETE_DOWNLOAD_FOLDER);
								break;
							case DOWNLOAD_DOWNLOAD_FOLDER:
								_downloadFolder(info , true);
								_loadFolderData(info, handler,rootShareFolderID, DOWNLOAD_DOWNLOAD_FOLDER);
								break;
							default:
								break;
							}
						}else {
							FileInfo info = (FileInfo)fileFather;
							switch (doWhat) {
							case DELETE_DOWNLOAD_FOLDER:
								_deleteDownloadFile(info.getDownloadFile().id);
								break;
							case DOWNLOAD_DOWNLOAD_FOLDER:
								// Top-level files picked directly by the user are queued with
								// is_download_root true.
								_downloadFile(info,false,true);
								break;
							default:
								break;
							}
						}
					}
					
				}
			}).start();
	}
	
	/**
	 * A null folder does nothing. Files of this folder are handled first, then each subfolder's
	 * own row is created or deleted before its contents are walked on a new thread, so sibling
	 * subtrees run at the same time.
	 */
	private void _loadFolderData(FolderInfo folderInfo, final Handler handler,final String rootShareFolderID,final int doWhat) {
		final FolderInfo info = folderInfo;
		new Thread(new Runnable() {
			public void run() {
				if (info != null) {
					List<FileInfo> fileList = _getCurrentPageFile(info,
							null, doWhat);

					if (fileList != null)
						_addToList(fileList, false, handler, doWhat);
					List<FolderInfo> folderList = _getCurrentPageFolder(info,
							null,doWhat);
					if (folderList != null)
						for (FolderInfo folder : folderList) {
							switch (doWhat) {
							case DELETE_DOWNLOAD_FOLDER:
								_deleteDownloadFolder(folder.getDownloadFolder().id);							
								break;
							case DOWNLOAD_DOWNLOAD_FOLDER:
								// Nested folders are recorded with is_download_root false; only
								// the folder the user picked is marked as root.
								_downloadFolder(folder,false);							
								break;
							default:
								break;
							}
							_loadFolderData(folder, handler, rootShareFolderID, doWhat);
						}
				}
			}
		}).start();
	}
	
	/**
	 * Delete and cancel read the folder's files from the local download table by folder id, while
	 * download lists them through dmvController. Any other code returns null, which callers skip.
	 */
	private List<FileInfo> _getCurrentPageFile(FolderInfo folderInfo,
			Sort mSort, int doWhat) {
		List<FileInfo> list = null;
		switch (doWhat) {
		case DELETE_DOWNLOAD_FOLDER:
		case CANCEL_DOWNLOAD_FOLDER:
			 list = downloadFileDataHelper
			.queryALL_PROJECTIONBydFullPath(folderInfo.getId(), mSort);
			break;
		case DOWNLOAD_DOWNLOAD_FOLDER:
			list = dmvController.getCurrentPageFile(folderInfo, mSort);
			break;
		default:
			break;
		}
		return list;
	}

	private List<FolderInfo> _getCurrentPageFolder(FolderInfo folderInfo,
			Sort mSort, int doWhat) {
		List<FolderInfo> list = null;
		switch (doWhat) {
		case DELETE_DOWNLOAD_FOLDER:
		case CANCEL_DOWNLOAD_FOLDER:
			 list =  downLoadFolderDataHelper
			.queryALL_PROJECTIONBydFullPath(folderInfo.getId(), mSort);
			break;
		case DOWNLOAD_DOWNLOAD_FOLDER:
			list = dmvController.getCurrentPageFolder(folderInfo, mSort);
			break;
		default:
			break;
		}
		return list;
	}

	/**
	 * Applies the operation to each file in turn. Downloads queued here get is_download_root
	 * false, since they are reached through a folder.
	 */
	private void _addToList(List<FileInfo> list, boolean is_download_root,
			Handler handler,int doWhat) {
		for (FileInfo file : list) {
			switch (doWhat) {
			case DELETE_DOWNLOAD_FOLDER:
				_deleteDownloadFile(file.getDownloadFile().id);
				break;
			case DOWNLOAD_DOWNLOAD_FOLDER:
				_downloadFile( file, false,false);
				break;
			case CANCEL_DOWNLOAD_FOLDER:
				stopDownloadFile(file.getDownloadFile().id);
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * totalNum comes from the folder's file count. The row is inserted directly, without the
	 * isExistInDB check used for files.
	 */
	private void _downloadFolder(FolderInfo folder,boolean is_download_root) {
		DownloadFolder downFolder;

		LogSolroZa.e("downloadFolder", "downloadFolder:" + folder.getId());
		downFolder = new DownloadFolder();
		downFolder.totalNum = folder.getFileCount().intValue();
		downFolder.downloadNum = 0L;
		downFolder.isCancel = false;
		downFolder.folderID = folder.getId();
		downFolder.downloadState = 4;// 直接加入未下载队列
		downFolder.downloadName = folder.getName();
		downFolder.isVersion = false;
		downFolder.isShared = folder.isShared();
		downFolder.parent_is_root = is_download_root;
		folder.setDownloadFolder(downFolder);

		downLoadFolderDataHelper.insert(folder);
		_numberChange();
	}
	
	private FileInfo _queryNextDownloadFile(){
		return downloadFileDataHelper.queryNestDownloadFile();
	}

	/**
	 * Exposes the same helper instance whose rows drive the queue, so any writes through it change
	 * what _downloadNext picks next.
	 */
	public DownLoadFileDataHelper getDownloadFileDataHelper() {
		return downloadFileDataHelper;
	}

	public DownLoadFolderDataHelper getDownLoadFolderDataHelper() {
		return downLoadFolderDataHelper;
	}
	
}
