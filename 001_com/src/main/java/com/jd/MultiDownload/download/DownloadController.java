/*
 * Queues, starts, stops and cancels file downloads, keeping each download's database record in
 * step with the DownloadManager and broadcasting every change. The batch methods run on a new
 * thread: they build a DownloadFile (URL, save path, waiting state) for each FileInfo, store or
 * merge it in the database, and then downloadNext hands the pending list read back from the
 * database to the manager. The nested handler gets the manager's callbacks. On the worker side it
 * writes the record and broadcasts the state; on the main looper, after completion, cancel or
 * error, it calls downloadNext again so the queue keeps draining. Preview ("open") downloads skip
 * the database and go to a temporary preview directory.
 */
package com.jd.MultiDownload.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.jd.download.DownloadFile;
import com.jd.solroza.dmv.DMVController;
import com.jd.solroza.dmv.beans.FileFather;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaOpenAPIException;
import com.jd.solroza.services.db.DownLoadFileDataHelper;
import com.jd.util.FileUtil;
import com.jd.util.LogSolroZa;
import com.jd.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadController {

	private final String TAG = "DownloadController";
	private static final int DELETE_DOWNLOAD_FOLDER = 1;
	private static final int DOWNLOAD_DOWNLOAD_FOLDER = 2;
	private static final int CANCEL_DOWNLOAD_FOLDER = 3;
	private Context context;
	private DownloadManager downloadManager;
	private DownLoadFileDataHelper downLoadFileDataHelper;
	private DMVController dmvController = null;
	/**
	 * Created lazily by getInstance; the handler callbacks reach the controller only through it,
	 * so they share its database helper.
	 */
	private static DownloadController instance;
	/**
	 * Passed to every DownloadManager.download call; its callbacks drive the rest of the queue.
	 */
	private DownLoadHandler mHandler;

	public DownloadController(Context context) {
		this.context = context;
		this.downloadManager = DownloadManager.getInstance(context);
		this.downLoadFileDataHelper = ServiceContainer.getInstance().getDMVController(context).getDownLoadFileHelper();
		dmvController = ServiceContainer.getInstance().getDMVController(context);
		// The handler is bound to the main looper, so messages it sends to itself are handled on
		// the UI thread.
		mHandler = new SurDownLoadHandler(context);
	}

	/**
	 * Only the context passed on the first call is kept; later calls return the same object
	 * whatever context they pass.
	 */
	public static DownloadController getInstance(Context context) {
		if(instance == null) {
			instance = new DownloadController(context);
		}
		return instance;
	}

	/**
	 * Runs on its own thread; only FileInfo entries are cancelled, and folders are logged and
	 * skipped.
	 */
	public void cancelDownloadFiles(final List<FileFather> infos) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				for(FileFather ff : infos) {
					if(ff instanceof FileInfo) {
						cancelDownloadByFileId(ff.getId(), false);
					} else {
						Log.e(TAG, "目前不支持文件夹下载");
					}
				}
			}
		}).start();
	}

	/**
	 * Stops the transfer and deletes the database record, so the file leaves the list entirely;
	 * the count returned by the delete is only logged.
	 */
	public void cancelDownloadByFileId(String fileID, boolean isOpen) {
		downloadManager.cancelDownload(fileID, isOpen);
		int i = downLoadFileDataHelper.deleteByFileId(fileID);
		_numberChange();
		Log.e(TAG, "cancelDownloadByFileId:" + i);
	}

	public void stopDownloadFiles(final List<FileFather> infos) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				for(FileFather ff : infos) {
					if(ff instanceof FileInfo) {
						stopDownloadByFileId(ff.getId(), false);
					} else {
						Log.e(TAG, "目前不支持文件夹下载");
					}
				}
			}
		}).start();
	}

	/**
	 * Unlike cancel, the record is kept and rewritten with state DOWNLOAD_STATE_CANCEL and a
	 * downloaded size of 0.
	 */
	public void stopDownloadByFileId(String fileID, boolean isOpen) {
		downloadManager.cancelDownload(fileID, isOpen);
		DownloadFile downloadFile = new DownloadFile();
		downloadFile.downloadState = DownloadManager.DOWNLOAD_STATE_CANCEL;
		downloadFile.downloadSize = 0l;
		downloadFile.fileID = fileID;
		int i = downLoadFileDataHelper.updateDownLoadState(downloadFile, 1);
		Log.e(TAG, "stopDownloadByFileId:" + i);
		_numberChange();
	}

	/**
	 * Every file is saved first and downloadNext runs once after the whole batch, so the manager
	 * receives the complete pending list in one call.
	 */
	public void downloadFiles(final List<FileFather> infos) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				for(FileFather ff : infos) {
					if(ff instanceof FileInfo) {
						FileInfo fileInfo = (FileInfo) ff;
						DownloadFile downloadFile = getDownloadFile(fileInfo, false);
						fileInfo.setDownloadFile(downloadFile);
						saveDownloadInDB(fileInfo);
					} else {
						Log.e(TAG, "目前不支持文件夹下载");
					}
				}
				downloadNext();
			}
		}).start();
	}

	public void downloadFile(FileInfo fileInfo) {
		downloadFile(fileInfo, false);
	}

	public void openFile(FileInfo fileInfo) {
		downloadFile(fileInfo, true);
	}

	public void startDownload() {
		downloadNext();
	}

	/**
	 * Puts the record back in the waiting state in the database before restarting the queue, so
	 * the next database read includes it.
	 */
	public void retryDownload(DownloadFile downloadFile) {
		downloadFile.downloadState = DownloadManager.DOWNLOAD_STATE_WAITING;
		downLoadFileDataHelper.updateDownLoadState(downloadFile, 1);
		downloadNext();
	}

	/**
	 * Normal downloads go through the database queue. With isOpen the file is not stored and is
	 * fetched at once into the preview temp directory.
	 */
	private void downloadFile(FileInfo fileInfo, boolean isOpen) {
		DownloadFile downloadFile = getDownloadFile(fileInfo, isOpen);
		fileInfo.setDownloadFile(downloadFile);
		if(!isOpen) {
			saveDownloadInDB(fileInfo);
			downloadNext();
		} else {
			openNext(downloadFile);
		}
	}

	private boolean openNext(DownloadFile downloadFile) {
		return downloadManager.download(downloadFile, true, mHandler);
	}

	/**
	 * Broadcasts the counts first, then reads the pending files. It returns false on a null or
	 * empty list, otherwise whatever the manager returns.
	 */
	private boolean downloadNext() {
		_numberChange();
		List<FileInfo> files = getDownloadFromDB();
		if(files == null || files.size() == 0)
			return false;
		return downloadManager.download(files, false, mHandler);
	}

	public List<FileInfo> getDownloadFromDB() {
		return downLoadFileDataHelper.queryNestDownloadFiles();
	}

	/**
	 * Looks the file up by save path and name; a first element of -1 means there is no record, so
	 * a new row is inserted.
	 */
	private void saveDownloadInDB(FileInfo fileInfo) {
		int idAndState[] = downLoadFileDataHelper.isExistInDB(fileInfo.getDownloadFile().savePath, fileInfo.getDownloadFile().downloadName);
		if(-1 == idAndState[0]) {
			Log.e(TAG, "无记录");
			downLoadFileDataHelper.insert(fileInfo);
		} else {
			// A record that is still normal, downloading or waiting is left alone, so a second
			// request never queues the same file twice.
			if(idAndState[1] == DownloadManager.DOWNLOAD_STATE_NORMAL || //
					idAndState[1] == DownloadManager.DOWNLOAD_STATE_DOWNLOADING || //
					idAndState[1] == DownloadManager.DOWNLOAD_STATE_WAITING) {
				Log.e(TAG, "已在未下载队列中");
			} else {
				Log.e(TAG, "已在下载过的记录中");
				// Any other state reuses the existing row id and overwrites it with the fresh
				// waiting DownloadFile, which sends the file back into the queue.
				fileInfo.getDownloadFile().id = idAndState[0];
				downLoadFileDataHelper.updateDownLoadInfo(fileInfo.getDownloadFile());
			}
		}
	}

	private DownloadFile getDownloadFile(FileInfo fileInfo, boolean isOpen) {
		// For file id "f1" in parent "p9" this gives <resource
		// server>api/v1/files/security/f1/content?parentId=p9&clienttype=android; the file must
		// have a parent.
		String downloadUrl = new StringBuilder(ServiceContainer.getInstance().getAppStateService().getResourceServer(context)).append("api/v1/files/security/")//
				.append(fileInfo.getId()).append("/content").append("?parentId=").append(fileInfo.getParent().getId()).append("&clienttype=android").toString();
		DownloadFile downFile = new DownloadFile();
		// A null size becomes 0; any other value must be a numeric string, or Long.valueOf throws.
		downFile.totalSize = fileInfo.getSize() == null ? 0l : Long.valueOf(fileInfo.getSize());
		downFile.url = downloadUrl;
		downFile.dates = StringUtil.localDate2utc(System.currentTimeMillis());
		downFile.downloadSize = 0l;
		downFile.isCancel = false;
		downFile.fileID = fileInfo.getId();
		downFile.downloadState = DownloadManager.DOWNLOAD_STATE_WAITING;
		downFile.savePath = getSavePath(fileInfo, isOpen);
		// Only the last path component of the name is kept, so "a/b.txt" is saved as "b.txt".
		downFile.downloadName = fileInfo.getName() == null ? null : new File(fileInfo.getName()).getName();
		downFile.digest = fileInfo.getDigest();
		downFile.isVersion = false;
		downFile.parent_is_root = true;
		downFile.isShared = fileInfo.isShared();
		return downFile;
	}

	/**
	 * Walks up the folder table from parentFolderId and stops at the root or when a lookup fails.
	 * The reversed list runs from the top folder down. Example: root R, then A, then B, with B as
	 * the start: B is added; B's parent A is not the root, so A is added; A's parent is R, so the
	 * loop ends, and [B, A] becomes [A, B]. Starting at the root itself gives an empty array.
	 */
	private String[] getParentNames(String parentFolderId, int share) {
		ArrayList<String> names = new ArrayList<String>();
		String rootID = ServiceContainer.getInstance().getAppStateService().getRootDirId(context);
		FolderInfo folder = null;
		while(folder == null || !rootID.equals(folder.getParent().getId())) {
			folder = ServiceContainer.getInstance().getDMVController(context).getFolderHelper().queryFolderByDirId(folder == null ? parentFolderId : folder.getParent().getId(),
					share);
			if(folder == null)
				break;
			else if(folder.getId().equals(rootID))
				break;
			names.add(folder.getName());
			if(rootID.equals(folder.getId()))
				break;
		}
		Collections.reverse(names);
		String[] outs = new String[names.size()];
		names.toArray(outs);
		return outs;
	}

	/**
	 * Preview downloads always use the temp preview directory. Other downloads return null when
	 * external storage is not mounted.
	 */
	public String getSavePath(FileInfo info, boolean isOpen) {
		if(isOpen) {
			return FileUtil.getPreviewTempCacheDirectory(context).getAbsolutePath();
		} else {
			String[] parentName = getParentNames(info.getParent().getId(), info.getShare());
			String filePath;
			StringBuilder savePathSb = null;
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				savePathSb = new StringBuilder(FileUtil.getCurrentUserDownloadRootFolder(context));
				// The share value picks the first folder: 1 gives myShare, 2 gives receivedShare,
				// otherwise isShared gives shared, else root. With parents [A, B] a plain file
				// goes under <download root>root/A/B.
				if(info.getShare() == 1) {
					savePathSb.append("myShare");
				} else if(info.getShare() == 2) {
					savePathSb.append("receivedShare");
				} else if(info.isShared()) {
					savePathSb.append("shared");
				} else
					savePathSb.append("root");
				for(String pName : parentName) {
					String segment = pathSegment(pName);
					if(segment != null) {
						savePathSb.append(File.separator).append(segment);
					}
				}
				filePath = savePathSb.toString();
			} else {
				filePath = null;
			}
			return filePath;
		}
	}

	/**
	 * Keeps only the last component of a folder name. It returns null for null, empty, "." and
	 * "..", so each parent adds at most one level and never climbs one; "x/y" becomes "y".
	 */
	private static String pathSegment(String name) {
		if(name == null)
			return null;
		String segment = new File(name).getName();
		if(segment.length() == 0 || ".".equals(segment) || "..".equals(segment))
			return null;
		return segment;
	}

	/**
	 * Sends a state broadcast whose object is null, then a number-change broadcast; the manager is
	 * not involved.
	 */
	private void _numberChange() {
		Message msg = new Message();
		msg.what = 1021;
		_sendStateIntent(_msg2Bundle(msg));
		_sendNumberIntent();
	}

	private void _sendStateIntent(Bundle bundle) {
		Intent intent = new Intent(DownloadReceiver.DOWNLOAD_STATE_CHANGE_ACTION);
		intent.putExtra("msg", bundle);
		context.sendBroadcast(intent);
	}

	private void _sendNumberIntent() {
		Intent intent = new Intent(DownloadReceiver.DOWNLOAD_NUMBER_CHANGE_ACTION);
		context.sendBroadcast(intent);
	}

	/**
	 * m.obj must be a DownloadFile or null, or the cast throws.
	 */
	private Bundle _msg2Bundle(Message m) {
		Bundle bundle = new Bundle();
		bundle.putInt("what", m.what);
		bundle.putSerializable("obj", (DownloadFile) m.obj);
		bundle.putBundle("data", m.getData());
		return bundle;
	}

	/**
	 * Marks every record stopped in the database, then cancels every transfer in the manager.
	 */
	public void clear() {
		downLoadFileDataHelper.stopAll();
		downloadManager.cancelAll();
	}

	/**
	 * Holds the context only weakly, so a queued message never keeps it alive. The InThread
	 * callbacks write the record, broadcast it and post the same message to this main-looper
	 * handler.
	 */
	private static class SurDownLoadHandler extends DownLoadHandler {

		private final String TAG = "SurDownLoadHandler";
		WeakReference<Context> mContext;

		SurDownLoadHandler(Context context) {
			super(context.getMainLooper());
			mContext = new WeakReference<Context>(context);
		}

		@Override
		public void onStartInMainThread(Message msg) {
			super.onStartInMainThread(msg);
		}

		@Override
		public void onProcessUpdateInMainThread(Message msg) {
			super.onProcessUpdateInMainThread(msg);
		}

		/**
		 * Preview completions only empty the preview cache; regular ones start the next queued
		 * download and then prune the download cache.
		 */
		@Override
		public void onCompleteInMainThread(Message msg) {
			super.onCompleteInMainThread(msg);
			Context context = mContext.get();
			if(context != null) {
				boolean isOpen = msg.getData().getBoolean("BUNDLE_KEY_IS_OPEN");
				if(isOpen) {
					DownloadController.getInstance(context).clearPreviewCache();
				} else {
					DownloadController.getInstance(context).downloadNext();
					DownloadController.getInstance(context).clearDownloadCache();
				}
			}
		}

		@Override
		public void onCanncelInMainThread(Message msg) {
			super.onCanncelInMainThread(msg);
			Context context = mContext.get();
			if(context != null) {
				DownloadController.getInstance(context).downloadNext();
			}
		}

		@Override
		public void onExceptionInMainThread(Message msg) {
			super.onExceptionInMainThread(msg);
			Context context = mContext.get();
			if(context != null) {
				DownloadController.getInstance(context).downloadNext();
			}
		}

		/**
		 * The record is written before the broadcast, so anything that reloads from the database
		 * after the broadcast sees the started state.
		 */
		@Override
		public void onStartInThread(DownloadFile downloadFile) {
			Context context = mContext.get();
			DownloadController.getInstance(context).downLoadFileDataHelper.updateDownLoadInfo(downloadFile);
			Message message = obtainMessage();
			message.what = DOWNLOAD_START;
			message.obj = downloadFile;
			DownloadController.getInstance(context)._sendStateIntent(DownloadController.getInstance(context)._msg2Bundle(message));
			this.sendMessage(message);
		}

		/**
		 * Progress goes only to the database and a broadcast, with the value under
		 * BUNDLE_KEY_PROGRESS_VALUE; nothing is posted to the main looper.
		 */
		@Override
		public void onProcessUpdateInThread(DownloadFile downloadFile, int value) {
			Context context = mContext.get();
			DownloadController.getInstance(context).downLoadFileDataHelper.updateDownLoadInfo(downloadFile);
			Message message = obtainMessage();
			message.what = DOWNLOAD_PROGRESS_UPDATE;
			message.obj = downloadFile;
			Bundle bundle = message.getData();
			bundle.putInt("BUNDLE_KEY_PROGRESS_VALUE", value);
			message.setData(bundle);
			DownloadController.getInstance(context)._sendStateIntent(DownloadController.getInstance(context)._msg2Bundle(message));
		}

		@Override
		public void onCompleteInThread(DownloadFile downloadFile, boolean isOpen, File completeFile) {
			Context context = mContext.get();
			downloadFile.dates = StringUtil.localDate2utc(completeFile.lastModified());
			downloadFile.totalSize = completeFile.length();
			DownloadController.getInstance(context).downLoadFileDataHelper.updateDownLoadInfo(downloadFile);
			Log.e("onCompleteInThread", "onCompleteInThread:" + downloadFile.digest);
			Message message = obtainMessage();
			message.what = DOWNLOAD_COMPLETE;
			message.obj = downloadFile;
			Bundle bundle = message.getData();
			bundle.putSerializable("BUNDLE_KEY_COMPLETE_FILE", completeFile);
			bundle.putBoolean("BUNDLE_KEY_IS_OPEN", isOpen);
			message.setData(bundle);
			DownloadController.getInstance(context)._sendStateIntent(DownloadController.getInstance(context)._msg2Bundle(message));
			this.sendMessage(message);
		}

		@Override
		public void onExceptionInThread(DownloadFile downloadFile, SolrozaOpenAPIException solrozaApiExceptionInfo) {
			Context context = mContext.get();
			if(downloadFile.downloadState != DownloadManager.DOWNLOAD_STATE_ERROR) {
				LogSolroZa.e(TAG, "download over but downloadState=" + downloadFile.downloadState);
				downloadFile.downloadState = DownloadManager.DOWNLOAD_STATE_ERROR;
				downloadFile.downloadState = DownloadManager.DOWNLOAD_STATE_NORMAL;
			}
			DownloadController.getInstance(context).downLoadFileDataHelper.updateDownLoadInfo(downloadFile);
			Message message = obtainMessage();
			message.what = DOWNLOAD_EXCEPTION;
			message.obj = downloadFile;
			Bundle bundle = message.getData();
			bundle.putSerializable("BUNDLE_KEY_EXCEPTION_INFO", solrozaApiExceptionInfo);
			message.setData(bundle);
			DownloadController.getInstance(context)._sendStateIntent(DownloadController.getInstance(context)._msg2Bundle(message));
			this.sendMessage(message);
		}

		@Override
		public void onCanncelInThread(DownloadFile downloadFile) {
			Context context = mContext.get();
			DownloadController.getInstance(context).downLoadFileDataHelper.updateDownLoadInfo(downloadFile);
			Message message = obtainMessage();
			message.what = DOWNLOAD_CANCEL;
			message.obj = downloadFile;
			DownloadController.getInstance(context)._sendStateIntent(DownloadController.getInstance(context)._msg2Bundle(message));
			this.sendMessage(message);
		}

	}

	/**
	 * Deletes the contents of the preview cache directory; an IOException is printed and ignored.
	 */
	private void clearPreviewCache() {
		Log.i(TAG, "[clearPreviewCache]1" + System.currentTimeMillis());
		File d = FileUtil.getPreviewCacheDirectory(context);
		try {
			FileUtil.delAll_OnlyFile(d);
		} catch(IOException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "[clearPreviewCache]2" + System.currentTimeMillis());
	}

	/**
	 * Empties the temporary preview directory, which is where preview (isOpen) downloads are
	 * saved.
	 */
	public void clearTempPreviewCache() {
		Log.i(TAG, "[clearTempPreviewCache]1" + System.currentTimeMillis());
		File d = FileUtil.getPreviewTempCacheDirectory(context);
		try {
			FileUtil.delAll_OnlyFile(d);
		} catch(IOException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "[clearTempPreviewCache]2" + System.currentTimeMillis());
	}

	/**
	 * Deletes each entry of the download cache whose name is not the digest followed by the file
	 * id of an undownloaded file. With digest "abc" and id "42", "abc42" is kept. If that list is
	 * null or empty, every entry is deleted.
	 */
	private void clearDownloadCache() {
		Log.i(TAG, "[clearCache]1" + System.currentTimeMillis());
		List<FileInfo> list = downLoadFileDataHelper.queryUnDownloadFile();
		File d = FileUtil.getDownloadCacheDirectory(context);
		if(d.isDirectory()) {
			File[] fs = d.listFiles();
			if(fs != null && fs.length != 0) {
				boolean del;
				for(File f : fs) {
					del = true;
					if(list != null && list.size() != 0) {
						for(FileInfo fileInfo : list) {
							Log.i(TAG, "[clearCache]check:" + f.getName());
							if((fileInfo.getDownloadFile().digest + fileInfo.getDownloadFile().fileID).equals(f.getName())) {
								del = false;
							}
						}
					}
					if(del) {
						Log.i(TAG, "[clearCache]delete:" + f.getName());
						f.delete();
					}
				}
			}
		}
		Log.i(TAG, "[clearCache]2" + System.currentTimeMillis());
	}

}
