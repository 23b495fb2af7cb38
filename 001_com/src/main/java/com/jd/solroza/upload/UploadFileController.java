/*
 * Queues local files for upload by writing UploadFile rows through UploadDataHelper, then runs
 * them one at a time as SyncTask jobs. runningTask holds the single active task. _uploadNext takes
 * the next queued row only while it is null, starts it on a new thread, and sweeps the cache when
 * nothing is left. Completion and error arrive as messages on a handler bound to its own
 * HandlerThread; they free the slot and start the next row. Stop and delete requests cancel the
 * matching running task and update the stored rows, then rebroadcast the row count.
 */
package com.jd.solroza.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.beans.UploadFile;
import com.jd.solroza.services.db.UploadDataHelper;
import com.jd.solroza.sync.SyncFileConfig;
import com.jd.solroza.sync.task.SyncTask;
import com.jd.upload.pojo.ErrorsInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.joda.time.Instant;

public class UploadFileController {


    public final static String TAG = "UploadFileController";

    private Context context;
    private UploadDataHelper uploadDataHelper;
    /**
     * The one task being uploaded, or null when idle. _uploadNext starts a new task only while it
     * is null, which keeps uploads sequential.
     */
    private SyncTask runningTask;
    /**
     * Created lazily by _generateUploadHandler and reused. Each SyncTask is given it to report
     * completion and errors.
     */
    private Handler uploadHandler;

    private AlertDialog errorDialog;


    /**
     * Only stores the context and opens the data helper; no handler or thread exists until an
     * upload path runs.
     */
    public UploadFileController(Context context) {
        this.context = context;
        uploadDataHelper = new UploadDataHelper(context);
    }

    public void startUpload() {
        _startUploadFiles();
    }


    public void uploadFile(FolderInfo remoteFolder, File file, String uploadName) {
        _uploadFile(remoteFolder, file, uploadName);
    }

    public void uploadFiles(FolderInfo remoteFolder, List<File> fileList) {
        _uploadFiles(remoteFolder, fileList);
    }

    public void uploadShareFile(File file) {

    }

    /**
     * Queues the files under the fixed upload folder name from SyncFileConfig and marks them as
     * shared from another app.
     */
    public void uploadShareFiles(FolderInfo remoteFolder, List<File> fileList) {
        _uploadPhoneFiles(SyncFileConfig.REMOTE_FOLDER_NAME_UPLOAD, fileList);
    }


    public void deleteUploadFile(int _id) {
        this._deleteUploadFile(_id);
    }

    public void deleteUploadFiles() {

    }

    public void deleteUploadAll() {
        this._deleteAllUploadFiles();
    }

    public void stopUploadFile(int _id) {
        this._stopUploadFile(_id);
    }

    public void stopUploadFiles() {

    }

    public void stopUploadAll() {
        this._stopAllUploadFiles();
    }


    public void retryUploadFile(UploadFile uploadFile) {
        this._reUploadFile(uploadFile);
    }

    public void retryUploadFiles() {

    }

    /**
     * Resets all stored rows through the helper first, then restarts the queue from the next row
     * it returns.
     */
    public void retryUploadAll() {
        uploadDataHelper.startAll();
        this._startUploadFiles();
    }


    /**
     * Drops the reference to the running task after stopping all stored rows; the task object
     * itself is not canceled here, and no count is broadcast.
     */
    public void clear() {
        uploadDataHelper.stopAll();
        runningTask = null;
    }

    /**
     * Order matters: the handler must exist before _uploadNext builds a SyncTask, because each
     * task is given uploadHandler when it is created.
     */
    private void _startUploadFiles() {
        _generateUploadHandler();
        _uploadNext();
        _numberChange();
    }


    /**
     * Runs the current task once on this thread; the null check covers runningTask being cleared
     * before the thread gets to run.
     */
    class UploadFilesThread extends Thread {
        @Override
        public void run() {
            if (runningTask != null) {
                runningTask.run();
            }
        }
    }

    /**
     * Synchronized so that two threads arriving together cannot both see runningTask as null and
     * start two tasks.
     */
    private synchronized void _uploadNext() {
        Log.i("[UploadFileController]","[uploadNext]000");
        if (runningTask == null) {
            runningTask = _getNextTask();
            Log.i("[UploadFileController]","[uploadNext]111");
            if (runningTask == null) {
                clearCache();
            } else {
                Log.i("[UploadFileController]", "[uploadNext]222");
                runningTask.setStatus(SyncTask.TASK_STATUS_START);
                new UploadFilesThread().start();
            }
        }
    }

    /**
     * Deletes each file in the external cache directory unless some stored row returns that exact
     * absolute path from getEncFilePath. Example: with rows pointing at cache files a and b, a
     * third file c is deleted while a and b stay.
     */
    private void clearCache() {
        List<UploadFile> uploadFileInDb = uploadDataHelper.queryUploadFile();
        File cacheFolder = context.getExternalCacheDir();
        // external storage may be unavailable
        if (cacheFolder != null && cacheFolder.isDirectory()) {
            File[] fs = cacheFolder.listFiles();
            for (File f : fs) {
                boolean shouldDelete = true;
                for (UploadFile uploadFile : uploadFileInDb) {
                    if (uploadFile.getEncFilePath().equals(f.getAbsolutePath())) {
                        shouldDelete = false;
                    }
                }
                if (shouldDelete) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Returns null when the helper has no next row, which _uploadNext treats as an empty queue.
     */
    private SyncTask _getNextTask() {
        UploadFile uploadFile = _queryNextUploadFile();
        return uploadFile == null ? null : new SyncTask(context, uploadFile, uploadHandler);
    }

    /**
     * Runs on the handler thread for arg1 4. It resets the finished task's progress, frees the
     * slot, broadcasts counts and then starts the next row.
     */
    private void _ontaskComplete() {
        Log.e("ontaskComplete","ontaskComplete");
        if (runningTask != null) {
            runningTask.updateProgress(0);
        }
        runningTask = null;
        _numberChange();
        _uploadNext();
    }

    /**
     * A task that was canceled or paused keeps that status instead of being overwritten; otherwise
     * the error status is stored with the message's code. The slot is then freed and the queue
     * moves on, so one failure does not halt later uploads.
     */
    private void _ontaskError(ErrorsInfo e) {
        Log.e("ontaskError" , "ontaskError");
        if (runningTask != null) {
            if(runningTask.getStatus() != SyncTask.TASK_STATUS_CANCEL && runningTask.getStatus() != SyncTask.TASK_STATUS_PAUSE) {
                runningTask.setStatus(SyncTask.TASK_STATUS_ERROR, e.getCode());
            }
        }
        runningTask = null;
        _numberChange();
        _uploadNext();
    }

    /**
     * Used when the message carries no data; it stores the error status without a code, then moves
     * the queue on the same way.
     */
    private void _ontaskError() {
        if(runningTask.getStatus() != SyncTask.TASK_STATUS_CANCEL && runningTask.getStatus() != SyncTask.TASK_STATUS_PAUSE) {
            runningTask.setStatus(SyncTask.TASK_STATUS_ERROR);
        }
        runningTask = null;
        _numberChange();
        _uploadNext();
    }

    /**
     * Builds the handler once on a dedicated HandlerThread, so task callbacks run there rather
     * than on the caller's thread. Later calls return the existing handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler _generateUploadHandler() {
        if (uploadHandler == null) {
            HandlerThread processor = new HandlerThread("ddd");
            processor.start(); // 不要忽略这个调用
            uploadHandler = new Handler(processor.getLooper()) {
                @Override
                public void handleMessage(Message msg) {

                    // A message whose what is 105 is treated as an error whatever its arg1, by
                    // forcing arg1 to 105 before the switch.
                    if (msg.what == 105) {
                        msg.arg1 = 105;
                    }
                    // arg1 4 means the task finished and 105 means it failed; other values are
                    // ignored.
                    switch (msg.arg1) {
                        case 4:
                            _ontaskComplete();
                            break;
                        case 105:
                            // The error payload is read from the message bundle under the key
                            // "error" and cast to ErrorsInfo.
                            if (msg.getData() != null) {
                                Serializable object = msg.getData().getSerializable("error");
                                ErrorsInfo errorsInfo = (ErrorsInfo) object;
                                _ontaskError(errorsInfo);
                            } else {
                                _ontaskError();
                            }
                            break;
                        default:
                            break;
                    }

                }
            };
        }
        return uploadHandler;
    }

    /**
     * On a new thread, builds one row per file with status 1, progress 0, the folder's id and
     * share flags. It inserts them all in one bulk call, then starts the queue.
     */
    private void _uploadFiles(final FolderInfo remoteFolder, List<File> fileList) {
        final List<File> uploadFileList = fileList;
        new Thread() {
            @Override
            public void run() {
                _generateUploadHandler();

                ArrayList<UploadFile> uploadfiles = new ArrayList<UploadFile>();

                for (File file : uploadFileList) {
                    UploadFile uploadFile = new UploadFile();
                    uploadFile.setPath(file.getAbsolutePath());
                    uploadFile.setUploadName(file.getName());
                    uploadFile.setFileSize(file.length());
                    uploadFile.setProgress(0);
                    uploadFile.setFolderId(remoteFolder.getId());
                    uploadFile.setStatus(1);
                    uploadFile.setDates(new Instant().toString());
                    uploadFile.setShare(remoteFolder.getShare());
                    uploadFile.setShared(remoteFolder.isShared());
                    uploadfiles.add(uploadFile);
                }

                uploadDataHelper.bulkInsert(uploadfiles);
                _startUploadFiles();
            }
        }.start();
    }

    /**
     * Single-file form of _uploadFiles, using the caller's upload name instead of the file's own
     * name and a single insert.
     */
    private void _uploadFile(final FolderInfo remoteFolder, final File file, final String uploadName) {
        new Thread() {
            @Override
            public void run() {

                _generateUploadHandler();
                UploadFile uploadFile = new UploadFile();
                uploadFile.setPath(file.getAbsolutePath());
                uploadFile.setUploadName(uploadName);
                uploadFile.setFileSize(file.length());
                uploadFile.setProgress(0);
                uploadFile.setFolderId(remoteFolder.getId());
                uploadFile.setStatus(1);
                uploadFile.setDates(new Instant().toString());

                uploadFile.setShare(remoteFolder.getShare());
                uploadFile.setShared(remoteFolder.isShared());

                uploadDataHelper.insert(uploadFile);
                _startUploadFiles();

            }
        }.start();
    }

    /**
     * Writes the caller's record back by its _id and restarts the queue. While another task is
     * running, _uploadNext leaves the retried row waiting.
     */
    private void _reUploadFile(final UploadFile uploadFile) {
        new Thread() {
            @Override
            public void run() {
                _generateUploadHandler();
                uploadDataHelper.updateUploadFileBy_id(uploadFile);
                _startUploadFiles();
            }
        }.start();
    }


    /**
     * Like _uploadFiles, but the folder id is the given path string, share is 0, shared is false
     * and each row is flagged as shared from another app.
     */
    private void _uploadPhoneFiles(final String remotePath,  List<File> fileList) {
        final List<File> uploadFileList = fileList;
        new Thread() {
            @Override
            public void run() {
                _generateUploadHandler();

                ArrayList<UploadFile> uploadfiles = new ArrayList<UploadFile>();

                for (File file : uploadFileList) {
                    UploadFile uploadFile = new UploadFile();
                    uploadFile.setPath(file.getAbsolutePath());
                    uploadFile.setUploadName(file.getName());
                    uploadFile.setFileSize(file.length());
                    uploadFile.setProgress(0);
                    uploadFile.setFolderId(remotePath);
                    uploadFile.setStatus(1);
                    uploadFile.setDates(new Instant().toString());
                    uploadFile.setShareFromOtherApp(true);
                    uploadFile.setShare(0);
                    uploadFile.setShared(false);
                    uploadfiles.add(uploadFile);
                }

                uploadDataHelper.bulkInsert(uploadfiles);
                _startUploadFiles();
            }
        }.start();
    }


    /**
     * If the id belongs to the running task, that task is canceled. Otherwise the stored row is
     * given status 2 through the helper. Either way counts are rebroadcast.
     */
    private void _stopUploadFile(int _id) {
        Log.e("stopUploadFile","stopUploadFile");
        if (runningTask != null && runningTask.get_id() == _id) {
            Log.e("stopUploadFile", "stop_running_task");
            runningTask.cancel();

        } else {

            UploadFile uploadfile = new UploadFile();
            uploadfile.set_id(_id);
            uploadfile.setStatus(2);
            uploadDataHelper.updateUploadFile(uploadfile, 1);
        }
        _numberChange();
    }

    /**
     * Cancels the running task first when its id matches, then removes the row from storage.
     */
    private void _deleteUploadFile(int _id) {
        Log.e("deleteUploadFile","deleteUploadFile");
        if (runningTask != null && runningTask.get_id() == _id) {
            Log.e("deleteUploadFile","stop_running_task");
            runningTask.cancel();
        }
        uploadDataHelper.deleteInfo(_id);
        _numberChange();
    }

    /**
     * Cancels whatever task is running before clearing all rows.
     */
    private void _deleteAllUploadFiles() {
        if (runningTask != null) {
            runningTask.cancel();
        }
        uploadDataHelper.deleteAll();
        _numberChange();
    }

    /**
     * Stops all stored rows first, then cancels the running task.
     */
    private void _stopAllUploadFiles() {
        uploadDataHelper.stopAll();
        if (runningTask != null) {
            runningTask.cancel();
        }
        _numberChange();
    }



    public UploadDataHelper getUploadDataHelper() {
        return uploadDataHelper;
    }

    private UploadFile _queryNextUploadFile() {

        return uploadDataHelper.queryNestUploadFile();

    }

    /**
     * Counts are recomputed from the database on each call rather than tracked in memory.
     */
    private void _numberChange() {
        int allNumber = uploadDataHelper.queryFileCount();
        int unStopNumber = uploadDataHelper.queryWaitUploadFileCount();
        _sendNumberIntent(allNumber, unStopNumber);
    }

    /**
     * Broadcasts the change action with the total under ALL_NUMBER for any registered receiver.
     */
    private void _sendNumberIntent(int allNumber, int unStopNumber) {
        Intent intent = new Intent("com.jd.solroza.upload.number.change");
        intent.putExtra("ALL_NUMBER", allNumber);
        context.sendBroadcast(intent);
    }
}
