/*
 * Tracks the sync state of opened downloaded files and notices when they are edited on disk. Each
 * tracked path maps to a state constant in a shared concurrent map. The file's parent folder is
 * watched through an OsStatusMonitor, and its callbacks reset a tracked path to NO_NOTICE. Each
 * state change is also saved through the app state service as an OpenFileInfo. checkChanges later
 * reads that saved entry to compare the file on disk with its database record.
 */
package com.jd.hardware;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jd.download.DownloadFile;
import com.jd.hardware.bean.OpenFileInfo;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.db.DownLoadFileDataHelper;
import com.jd.util.StringUtil;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadFileMonitorController implements OsStatusMonitor.IFileChangeListener {
    private static final String TAG = "FileMonitor";
    private static final boolean AAAAA = false;
    public OsStatusMonitor monitor = new OsStatusMonitor();
    /**
     * These constants are the per-path state, stored both in changes and in the saved
     * OpenFileInfo.
     */
    public static final int START_OBSERVER = 0;
    public static final int NO_NOTICE = 1;
    public static final int NOTIFIED = 2;
    public static final int SYNCING = 3;
    public static final int DROP_SYNC = 4;
    public static final int SYNC_OVER = 5;

    private Context context;
    /**
     * Keys are full file paths. The observer reports the parent folder's absolute path plus "/"
     * plus the file name, so onFileChanged only matches paths passed in that same form.
     */
    private ConcurrentHashMap<String,Integer> changes;
    private DownLoadFileDataHelper downLoadFileDataHelper;

    public DownloadFileMonitorController(Context context){
        this.context = context;
        changes = new ConcurrentHashMap<String, Integer>();
        downLoadFileDataHelper = ServiceContainer.getInstance().getDMVController(context).getDownLoadFileHelper();
    }

    public ConcurrentHashMap<String,Integer> getChanges() {
        return changes;
    }

    /**
     * Each entry is removed and its folder watch torn down. The map is a ConcurrentHashMap, so
     * removing entries while iterating does not throw.
     */
    public void clearChanges(){
        Set<Map.Entry<String,Integer>> entries = changes.entrySet();
        if(entries!=null) {
            Log.e(TAG,"clearChanges" + entries.size());
            for (Map.Entry<String,Integer> entry:entries){
                Log.e(TAG,"clearChanges"+entry.getKey());
                removeFileFromObserver(entry.getKey());
            }
        }else{
            Log.e(TAG,"clearChanges" + entries);
        }
    }


    public void addFile2Observer(String path){
        Log.e(TAG,"addFile2Observer:" + path);
        // The state is stored before watching starts, so an event that arrives at once already
        // finds the path in the map.
        changes.put(path,START_OBSERVER);
        monitor.startMonitoringFileChanges(getPath(path),this);
        ServiceContainer.getInstance().getAppStateService().setOpenFileInfo(context, new OpenFileInfo(path,START_OBSERVER));
    }

    public void dropSyncFile(String path){
        Log.e(TAG, "dropSyncFile:" + path);
        changes.put(path,DROP_SYNC);
        removeFileFromObserver(path);
        ServiceContainer.getInstance().getAppStateService().setOpenFileInfo(context, new OpenFileInfo(path,DROP_SYNC));
    }

    public void syncFile(String path){
        Log.e(TAG,"syncFile:" + path);
        changes.put(path,SYNCING);
        ServiceContainer.getInstance().getAppStateService().setOpenFileInfo(context, new OpenFileInfo(path,SYNCING));
    }

    public void fileSyncOver(String path){
        Log.e(TAG,"syncFile:" + path);
        changes.put(path,SYNC_OVER);
        removeFileFromObserver(path);
        ServiceContainer.getInstance().getAppStateService().setOpenFileInfo(context, new OpenFileInfo(path,SYNC_OVER));
    }

    public void removeFileFromObserver(String path){
        Log.e(TAG,"removeFileFromObserver:" + path);
        changes.remove(path);
        // Observers are keyed by folder, so this stops watching the whole parent folder, along
        // with any other tracked file in it.
        monitor.destoryMonitoringFileChanges(getPath(path));
    }

    /**
     * Returns the absolute parent directory, e.g. /a/b for /a/b/c.doc; a path with no parent makes
     * getParentFile return null and this throws NullPointerException.
     */
    private String getPath(String path){
        File file = new File(path);
        return file.getParentFile().getAbsolutePath();
    }

    @Override
    public void onFileChanged(String path) {
        Log.e(TAG,"onFileChanged:"+path);
        // Only tracked paths are touched. Every known state, SYNC_OVER included, is set to
        // NO_NOTICE, while an unrecognised value is left as it is.
        if(changes.containsKey(path)){
            Integer val = changes.get(path);
            if(val!=null) {
                switch (val) {
                    case START_OBSERVER:
                    case NO_NOTICE:
                    case NOTIFIED:
                    case SYNCING:
                    case DROP_SYNC:
                    case SYNC_OVER:
                        changes.put(path, NO_NOTICE);
                        break;
                    default:
                        break;
                }
            }else{
                changes.put(path, NO_NOTICE);
            }
        }
    }

    /**
     * Reads the size and modification time of savePath/downloadName, writes them into the
     * DownloadFile and the FileInfo size string, and persists the record. After this, checkChanges
     * sees the record matching the disk again.
     */
    public FileInfo updateByLocalFile(FileInfo fileInfo) {
        File localFile = new File(fileInfo.getDownloadFile().savePath,
                fileInfo.getDownloadFile().downloadName);
        DownloadFile downloadFile = fileInfo.getDownloadFile();
        downloadFile.dates = (StringUtil.localDate2utc(localFile.lastModified()));
        downloadFile.totalSize = (localFile.length());
        fileInfo.setDownloadFile(downloadFile);
        fileInfo.setSize("" + localFile.length());
        downLoadFileDataHelper.updateDownLoadInfo(downloadFile);
        return fileInfo;
    }

    /**
     * Works on a new thread so that file and database access stay off the caller's thread. The
     * result comes back only as a message to mHandler, and nothing is sent when no change is
     * found.
     */
    public void checkChanges(final Handler mHandler){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OpenFileInfo openFileInfo = ServiceContainer.getInstance().getAppStateService().getOpenFileInfo(context);
                if(openFileInfo!=null) {
                    Log.e(TAG, "checkChanges" + openFileInfo.getFilePath());
                    // Files that are being synced, are already synced or were dropped are not
                    // checked.
                    if(openFileInfo.getFileState()!=SYNCING && openFileInfo.getFileState()!=SYNC_OVER && openFileInfo.getFileState()!=DROP_SYNC) {
                        File changeFileLocal = new File(openFileInfo.getFilePath());
                        if (changeFileLocal.exists() && changeFileLocal.isFile()) {
                            FileInfo fileInfo = downLoadFileDataHelper.queryFileInfoByFilePath(changeFileLocal.getParent(),
                                    changeFileLocal.getName());
                            if (fileInfo!=null) {
                                DownloadFile downloadFile = fileInfo.getDownloadFile();
                                if(downloadFile!=null) {
                                    // downloadState 3: download finished
                                    if (downloadFile.downloadState == 3 && (downloadFile.totalSize != changeFileLocal.length()
                                            || (!downloadFile.dates.equals(StringUtil.localDate2utc(changeFileLocal.lastModified()))))) {
                                        // A change means the size or the timestamp differs. For
                                        // example, a record with totalSize 1000 against 1200 bytes
                                        // on disk sends a message with arg1 1024 and the FileInfo
                                        // as obj.
                                        Message message = mHandler.obtainMessage();
                                        message.arg1 = 1024;
                                        message.obj = fileInfo;
                                        mHandler.sendMessage(message);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        thread.start();
    }

}
