/*
 * Runs automatic backup of files in the configured album folders, feeding them through a pausable
 * upload pool and tracking photo and video counts. A full pass starts in beginSync, which submits
 * a traversal that fills queue; endTraversal then drains queue into upload tasks, and the last
 * upload callback to find nothing left sends a summary notification and schedules the next pass 30
 * minutes later through the Timer and SyncHandler. File-change events take a separate path through
 * queue_immediatily and a single-thread pool. Files that fail, or that change while conditions are
 * not met, wait in fail until a Wi-Fi change or a null file event retries them. Every upload path
 * first checks the same four conditions: a photo or video setting on, enough battery, Wi-Fi, and
 * auto-backup on.
 */
package com.jd.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import business.solroza.R;

import com.jd.hardware.OsStatusMonitor;
import com.obnotro.Constants;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.UploadFile;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaOpenAPIException;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.sync.StatisticInfo;
import com.jd.solroza.sync.SyncFileConfig;
import com.jd.upload.pojo.SyncFileEntity;
import com.jd.upload.request.UploadManager;
import com.jd.util.EncryptUtil;
import com.jd.util.FileUtil;
import com.jd.util.LogSolroZa;
import business.solroza.utils.NetworkUtil;
import business.solroza.utils.NetworkUtil.NETWORK_TYPE;
import com.jd.util.NotificationUtil;
import com.jd.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.joda.time.Instant;

/**
 * 备份控制
 */
@SuppressLint("HandlerLeak")
public class SyncFileController implements OsStatusMonitor.IFileChangeListener, OsStatusMonitor.INetworkChangeListener,
        TraversalRunnable.TraversalListener {
    private static final String TAG = "SynFile";

    private Context context;
    /**
     * Static, so every controller instance shares one monitor and its file and network
     * registrations.
     */
    public static OsStatusMonitor monitor = new OsStatusMonitor();
    /**
     * Files found by the traversal; drained by endTraversal and cleared by stopSync.
     */
    LinkedBlockingQueue<File> queue = new LinkedBlockingQueue<File>();
    /**
     * Files from change events waiting for upload on threadPool_immediately; contains() checks
     * keep a file from being queued twice.
     */
    LinkedBlockingQueue<File> queue_immediatily = new LinkedBlockingQueue<File>();
    /**
     * Files whose immediate upload failed, or that changed while backup conditions did not hold;
     * moved back into queue_immediatily on the next eligible onFileChanged.
     */
    LinkedBlockingQueue<File> fail = new LinkedBlockingQueue<File>();
    /**
     * Marks that an onFileChanged call is draining queue_immediatily, so a concurrent call skips
     * refilling from fail; cleared only once the queue is empty.
     */
    private volatile boolean immediatily_running = false;
    private StatisticInfo statisticInfo = new StatisticInfo();
    /**
     * Makes the first onNetworkChange call skip the sync logic and only clear this flag.
     */
    private boolean firstLoad = true;
    private UploadManager uploadManager;
    private String downloadPath = null;
    /**
     * Starts as an empty set and is replaced only when the app state returns a non-null set.
     */
    private Set<String> albumBackupDir = new HashSet<String>();
    PausableThreadPoolExecutor threadPool;
    PausableThreadPoolExecutor threadPool_immediately;
    SyncProcessor processor;
    public static final int MESSAGE_RESTART_SYNC = 0;
    Handler handler;

    private TraversalRunnable traversalRunnable;
    Timer timer = new Timer();
    /**
     * True from the start of a full pass until its completion is detected; stops beginSync from
     * starting a second pass.
     */
    private boolean isDoing = false;
    private IntentFilter intentFilter;

    public SyncFileController(Context context_) {
        context = context_;
        uploadManager = UploadManager.getInstance(context_);
        // With core size 1 and an unbounded queue, the pool keeps one thread, because extra
        // threads up to 6 are created only when the queue is full; the traversal and then each
        // upload therefore run one after another.
        threadPool = new PausableThreadPoolExecutor(1, 6, 60 * 60 * 24, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new RejectedExecutionHandler() {
            // If the pool is still running, blocks until the rejected task fits in the work queue
            // instead of dropping it; after shutdown the task is discarded.
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                if (!executor.isShutdown())
                    try {
                        executor.getQueue().put(r);
                    } catch (InterruptedException e) {
                        LogSolroZa.e(TAG, "threadPool = new PausableThreadPoolExecutor", e);
                    }
            }
        });

        // One thread, so immediate uploads run strictly in submission order, independent of pauses
        // on the full-pass pool.
        threadPool_immediately = new PausableThreadPoolExecutor(1, 1, 60 * 60 * 24, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                if (!executor.isShutdown())
                    try {
                        executor.getQueue().put(r);
                    } catch (InterruptedException e) {
                        LogSolroZa.e(TAG, "threadPool_immediately = new PausableThreadPoolExecutor", e);
                    }
            }
        });

        // The HandlerThread must be started before getLooper, because the looper exists only once
        // the thread is running.
        processor = new SyncProcessor();
        processor.start();
        handler = new SyncHandler(processor.getLooper());

        // Placeholder traversal so isStart can be checked on the first beginSync; a fresh one is
        // built for each pass.
        traversalRunnable = new TraversalRunnable(context, queue, this);
        getMonitorPath();
        // Network callbacks start right away; see firstLoad for how the first one is treated.
        monitor.startMonitoringNetworkChanges(context, this);

        // Kept for isAbove15Battery, which reads the sticky battery broadcast with it.
        intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }

    /**
     * Reads the backup folder set and rebuilds file watching from scratch, so folders dropped from
     * the settings stop being watched. Folders that don't exist on disk are skipped in
     * addToObserver.
     */
    private void getMonitorPath() {
        if (ServiceContainer.getInstance().getAppStateService().getAlbumBackupDir(context) != null)
            albumBackupDir = ServiceContainer.getInstance().getAppStateService().getAlbumBackupDir(context);

        downloadPath = new String(Environment.getExternalStorageDirectory()
                .toString()).concat(File.separator)
                .concat("SolroZa_Business_DownLoads").concat(File.separator)
                .concat(ServiceContainer.getInstance().getAppStateService().getUserAccount(context));
        // Drops all current watches before adding the new set, so calling this again does not
        // leave stale watches.
        monitor.stopMonitoringFileChanges();
        for (String path : albumBackupDir) {
            if (!TextUtils.isEmpty(path))
                addToObserver(path);
        }
    }

    @Override
    public void startTraversal() {
        LogSolroZa.e(TAG, "startTraversal");
    }

    /**
     * Clears cached files, then schedules one MTimerTask after 1800000 ms (30 × 60 × 1000), which
     * triggers beginSync again.
     */
    private void reStartTimer() {
        clearCache();
        LogSolroZa.e(TAG, "reStartTimer");
        try {
            timer.schedule(new MTimerTask(), 1800000);//30分钟
        } catch (Exception e) {
            timer.cancel();
            timer = new Timer();
            timer.schedule(new MTimerTask(), 1800000);//30分钟
        }

    }

    /**
     * Deletes only the files inside the auto cache directory; an IOException is logged and
     * ignored.
     */
    private void clearCache() {
        File f = FileUtil.getAutoCacheDirectory(context);
        if (f.isDirectory())
            try {
                FileUtil.delAll_OnlyFile(f);
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    /**
     * Called when the traversal finishes. An empty queue ends the pass at once and reschedules.
     * Otherwise each file is turned into an upload task on threadPool, and completion is detected
     * later in the task callbacks.
     */
    @Override
    public void endTraversal() {
        LogSolroZa.e(TAG, "endTraversal");
        if (queue.isEmpty()) {
            isDoing = false;
            reStartTimer();
            return;
        }
        while (!queue.isEmpty()) {
            try {
                // The loop runs only while queue is non-empty, so the 10-second timeout is reached
                // only if another thread empties it first, such as stopSync; a null result is then
                // skipped.
                File file = queue.poll(10, TimeUnit.SECONDS);
                // Files whose type is not enabled in the photo or video settings are dropped here
                // without upload.
                if (file != null && checkFileUpload(file.getName())) {
                    Log.e(TAG, "syn file:" + file.getAbsolutePath());

                    UploadFile uploadFile = new UploadFile();

                    uploadFile.setPath(file.getAbsolutePath());
                    uploadFile.setUploadName(file.getName()); //uploadName
                    uploadFile.setFileSize(file.length());
                    uploadFile.setProgress(0);
                    uploadFile.setFolderId(SyncFileConfig.REMOTE_FOLDER_NAME_BACKUP);//上传文件的父亲文件夹名称，值应该是id
                    uploadFile.setStatus(UploadManager.TASK_STATUS_READAY);
                    uploadFile.setDates(new Instant().toString());   //date created

                    uploadFile.setShareFromOtherApp(false);
                    uploadFile.setShare(0);
                    uploadFile.setShared(false);
                    // Tasks go to threadPool, so while it is paused they wait in its queue and
                    // count toward the completion checks below.
                    threadPool.execute(uploadManager.new UploadTask(uploadFile, context,
                            new SyncListener() {

                                @Override
                                public void success(UploadFile uploadFile,
                                                    HttpResult result) {
                                    LogSolroZa.i(TAG, "Backup File success");
                                    if (uploadFile != null && result != null) {
                                        // On success the uploaded path and the parent folder id
                                        // returned by the server are recorded; the stored entry
                                        // for this file is deleted and re-added so the local
                                        // record matches the server result, then the photo or
                                        // video count is raised.
                                        ServiceContainer.getInstance().getDMVController(context).addUploadedFileInfo(((FileInfo) result).getParent().getId(), uploadFile.getPath(), System.currentTimeMillis());
                                        List<FileInfo> list = new ArrayList<FileInfo>();
                                        list.add((FileInfo) result);
                                        ServiceContainer.getInstance().getDMVController(context).deleteDBFile(list);
                                        ServiceContainer.getInstance().getDMVController(context).addFile((FileInfo) result);
                                        updateInfo(uploadFile);
                                    }

                                    // Both the pool's waiting tasks and the traversal queue must
                                    // be empty for the pass to count as finished, whether this
                                    // last task succeeded or failed.
                                    if (threadPool.getQueue().size() == 0 && queue.size() == 0) {
                                        if (isDoing) {
                                            try {
                                                // A clone is formatted so the counts in the message
                                                // are read from one snapshot.
                                                StatisticInfo tmpInfo = (StatisticInfo) statisticInfo.clone();

                                                String pattern = context.getString(R.string.backup_notification_content);

                                                MessageFormat mf = new MessageFormat(pattern);
                                                String result_str = mf.format(new Object[]{tmpInfo.getPhotos(), tmpInfo.getVideos()});

                                                // No notification when no photo or video was counted
                                                // in this pass.
                                                if (tmpInfo.getPhotos() > 0 || tmpInfo.getVideos() > 0)
                                                    NotificationUtil.sendBackupFinishNotify(context,
                                                            context.getString(R.string.backup_notification_title),
                                                            result_str);
                                                LogSolroZa.i(TAG, "Backup File Complete");
                                            } catch (CloneNotSupportedException e) {
                                                e.printStackTrace();
                                            }

                                            // Clearing isDoing lets the next timer-driven
                                            // beginSync start a new pass.
                                            isDoing = false;
                                        }
                                        reStartTimer();
                                    }

                                }

                                @Override
                                public void error(UploadFile uploadFile, SolrozaOpenAPIException err) {
                                    LogSolroZa.i(TAG, "Backup File error");
                                    // Same completion handling as success, so a failing last task
                                    // still ends the pass and reschedules the timer; failed files
                                    // here are not added to fail.
                                    if (threadPool.getQueue().size() == 0 && queue.size() == 0) {
                                        if (isDoing) {
                                            try {
                                                StatisticInfo tmpInfo = (StatisticInfo) statisticInfo.clone();

                                                String pattern = context.getString(R.string.backup_notification_content);

                                                MessageFormat mf = new MessageFormat(pattern);
                                                String result_str = mf.format(new Object[]{tmpInfo.getPhotos(), tmpInfo.getVideos()});

                                                if (tmpInfo.getPhotos() > 0 || tmpInfo.getVideos() > 0)
                                                    NotificationUtil.sendBackupFinishNotify(context,
                                                            context.getString(R.string.backup_notification_title),
                                                            result_str);
                                                LogSolroZa.i(TAG, "Backup File Complete");
                                            } catch (CloneNotSupportedException e) {
                                                e.printStackTrace();
                                            }

                                            isDoing = false;
                                        }
                                        reStartTimer();
                                    }
                                }

                                @Override
                                public void progress(long progress) {
                                }
                            }));
                }
            } catch (InterruptedException e1) {
                LogSolroZa.e(TAG, "beginSync", e1);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private void addToObserver(String path) {
        File dicm = new File(path);
        if (dicm.exists()) {
            monitor.startMonitoringFileChanges(dicm.getPath(), this);
        }
    }

    public StatisticInfo getStatisticInfo() {
        return statisticInfo;
    }

    /**
     * Checks the conditions in order; the first one that fails pauses threadPool and returns
     * false. If a pass is already running it returns false without pausing. Otherwise it resumes
     * the pool and returns true only when a new traversal was submitted, which needs no running
     * traversal and empty file and task queues.
     */
    public boolean beginSync() {
        LogSolroZa.i(TAG, "begin sync");
        boolean isDo = false;
        if (!checkUpload()) {
            LogSolroZa.i("SyncFileController:checkUpload", "false");
            threadPool.pause();
        } else if (!isAbove15Battery()) {
            LogSolroZa.i("SyncFileController:isAbove15Battery", "false");
            threadPool.pause();
        } else if (!isAutoBackup()) {
            LogSolroZa.i("SyncFileController:isAutoBackup", "false");
            threadPool.pause();
        } else if (!checkNetwork()) {
            LogSolroZa.i("SyncFileController:checkNetwork", "false");
            threadPool.pause();
        } else if (isDoing) {
            LogSolroZa.i(TAG, "beginSync:but isDoing");
        } else {
            isDoing = true;

            if (threadPool.isPaused()) {
                LogSolroZa.i("SyncFileController:isPaused", "true");
                threadPool.resume();
            }
            // Any leftovers from a stopped or paused pass block a new traversal; the counts are
            // reset only when a fresh traversal starts.
            if (!traversalRunnable.isStart() && queue.isEmpty() && threadPool.getQueue().isEmpty()) {
                traversalRunnable = new TraversalRunnable(context, queue, this);
                staticInfoClear();
                LogSolroZa.i(TAG, "traversalRunnable begin");
                threadPool.execute(traversalRunnable);
                isDo = true;
            }
        }
        return isDo;
    }

    /**
     * Pauses the pool and drops waiting tasks and queued files; a task that is already running is
     * not removed by these calls.
     */
    private void stopSync() {
        LogSolroZa.e(TAG, "stopSync");
        threadPool.pause();
        threadPool.getQueue().clear();
        queue.clear();
        isDoing = false;
    }

    private void staticInfoClear() {
        LogSolroZa.e(TAG, "staticInfoClear");
        statisticInfo.clear();
    }

    public void updateInfo(SyncFileEntity entity) {
        String path = entity.getFile().getName();
        // Type 4 counts as a photo and 9 as a video, matching the camera and video settings in
        // checkFileUpload; other or unknown extensions are not counted.
        Integer type = Constants.B2_0_FILE_EXT_MAPPING.get(StringUtil.getExt(path));
        if (type != null) {
            if (type == 4)
                statisticInfo.addPhotos();
            else if (type == 9)
                statisticInfo.addVideos();
        }
    }

    public void updateInfo(UploadFile uploadFile) {
        String path = uploadFile.getUploadName();
        Integer type = Constants.B2_0_FILE_EXT_MAPPING.get(StringUtil.getExt(path));
        if (type != null) {
            if (type == 4)
                statisticInfo.addPhotos();
            else if (type == 9)
                statisticInfo.addVideos();
        }
    }

    /**
     * Reloads the watched folders, then applies the same rule as a network change: a paused pool
     * gets a restart attempt, otherwise the pass is stopped if any condition no longer holds.
     */
    public void onSettingChange() {
        LogSolroZa.e(TAG, "onSettingChange");
        getMonitorPath();
        if (threadPool.isPaused()) {
            LogSolroZa.e(TAG, "onSettingChange:timer.cancel()");
            timer.cancel();
            // When beginSync starts nothing, the timer is rescheduled; since it was just
            // cancelled, reStartTimer builds a new Timer in its catch block.
            if (beginSync() == false)
                reStartTimer();
        } else {
            // Empty branch: the pass goes on only when all four conditions still hold.
            if (checkUpload() && isAutoBackup() && isAbove15Battery() && checkNetwork())
                ;
            else
                stopSync();
        }

    }

    /**
     * 是否同步设置开
     */
    private boolean checkUpload() {
        boolean image = ServiceContainer.getInstance().getAppStateService().isCameraUpload(context);
        boolean video = ServiceContainer.getInstance().getAppStateService().isVideoUpload(context);
        return image || video;
    }

    /**
     * True only when the extension maps to type 4 with camera upload on, or to type 9 with video
     * upload on; unknown extensions yield false.
     */
    private boolean checkFileUpload(String fileName) {
        boolean fileSetting = false;

        String ext = StringUtil.getExt(fileName);
        Integer type = Constants.B2_0_FILE_EXT_MAPPING.get(ext);

        if (type != null) {
            if (type == 4)
                fileSetting = ServiceContainer.getInstance().getAppStateService().isCameraUpload(context);
            else if (type == 9)
                fileSetting = ServiceContainer.getInstance().getAppStateService().isVideoUpload(context);
        }

        return fileSetting;
    }

    /**
     * 是否wifi网络
     */
    private boolean checkNetwork() {
        // Only Wi-Fi allows backup; every other network type returns false.
        NetworkUtil.NETWORK_TYPE type = NetworkUtil.getNetworkType(context);
        LogSolroZa.i(TAG, "NetWork type: " + type.name());
        return type == NetworkUtil.NETWORK_TYPE.WIFI;
    }

    /**
     * 是否自动备份
     */
    private boolean isAutoBackup() {
        return ServiceContainer.getInstance().getAppStateService().isAutoBackup(context);
    }

    /**
     * 是否电量大于15
     */
    private boolean isAbove15Battery() {
        // When the stop-below-15% setting is off, the level is ignored and this returns true.
        boolean b15 = ServiceContainer.getInstance().getAppStateService().isBelow15StopBackup(context);
        // A null receiver returns the last sticky battery broadcast without registering anything.
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, intentFilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level is scaled to a percent and must be strictly above 15; for example level 30 with
        // scale 200 gives 15.0 and returns false, while 31 gives 15.5 and returns true.
        return !b15 || (level * 100) / Float.valueOf(scale) > 15;
    }

    @Override
    public void onNetworkChange(NETWORK_TYPE networkType) {
        // Skipped on the first notification, which only clears firstLoad; the Wi-Fi retry below
        // still runs every time.
        if (!firstLoad) {
            if (threadPool.isPaused()) {
                timer.cancel();
                if (beginSync() == false)
                    reStartTimer();
            } else {
                if (checkUpload() && isAutoBackup() && isAbove15Battery() && checkNetwork())
                    ;
                else
                    stopSync();
            }
        } else {
            firstLoad = false;
        }

        // On Wi-Fi with files waiting in fail, a null event triggers onFileChanged to retry them.
        NETWORK_TYPE net = NetworkUtil.getNetworkType(context);
        if (net == NETWORK_TYPE.WIFI) {
            if (!fail.isEmpty()) {
                onFileChanged(null);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onFileChanged(String path) {
        File path_file = null;
        if (path != null)
            path_file = new File(path);
        if (checkUpload() && isAbove15Battery() && checkNetwork() && isAutoBackup()) {
            // Directories and names containing "_Version" are ignored; the file must lie under a
            // backup folder by substring match and have an enabled type.
            if (path_file != null && path_file.isFile() && path_file.getName() != null && path_file.getName().indexOf("_Version") == -1) {
                for (String backupPath : albumBackupDir) {
                    if (!TextUtils.isEmpty(backupPath))
                        if (path_file.getAbsolutePath().contains(backupPath) && checkFileUpload(path_file.getName()) && !queue_immediatily.contains(path_file)) {
                            queue_immediatily.add(path_file);
                        }
                }
            }
            // Only the caller that is not already draining moves files from fail back into the
            // upload queue.
            if (!immediatily_running) {
                while (!fail.isEmpty()) {
                    File file = null;
                    try {
                        file = fail.poll(2, TimeUnit.SECONDS);

                    } catch (InterruptedException e) {
                        LogSolroZa.e(TAG, "onFileChanged:1", e);
                    }
                    if (file != null && !queue_immediatily.contains(file)) {
                        queue_immediatily.add(file);
                    }
                }
            }
            // Set before draining so a concurrent call skips the fail refill while this loop runs.
            immediatily_running = true;
            // Each loop turn takes one file, waiting up to 10 seconds; a null result is skipped
            // and the loop ends once the queue is empty.
            while (immediatily_running && !queue_immediatily.isEmpty()) {
                File file = null;
                try {
                    file = queue_immediatily.poll(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    LogSolroZa.e(TAG, "onFileChanged:2", e);
                }
                if (file != null) {
                    Log.e(TAG, "onfilechange syn file:" + file.getAbsolutePath());
                    final SyncFileEntity entity = new SyncFileEntity(context, file);

                    Log.e(TAG, "entity:" + entity.getFile().getAbsolutePath());

                    UploadFile uploadFile = new UploadFile();

                    uploadFile.setPath(file.getAbsolutePath());
                    uploadFile.setUploadName(file.getName()); //uploadName
                    uploadFile.setFileSize(file.length());
                    uploadFile.setProgress(0);
                    uploadFile.setFolderId(SyncFileConfig.REMOTE_FOLDER_NAME_BACKUP);//上传文件的父亲文件夹名称，值应该是id
                    uploadFile.setStatus(UploadManager.TASK_STATUS_READAY);
                    uploadFile.setDates(new Instant().toString());   //date    created

                    uploadFile.setShareFromOtherApp(false);
                    uploadFile.setShare(0);
                    uploadFile.setShared(false);
                    // Uploads run on the single-thread pool, so callbacks for these files may run
                    // after this method returns.
                    threadPool_immediately.execute(uploadManager.new UploadTask(uploadFile, context,
                            new SyncListener() {

                                @Override
                                public void success(UploadFile uploadFile,
                                                    HttpResult result) {
                                    // A success updates the local records like a full pass, but
                                    // does not change the photo or video counts.
                                    if (result != null) {
                                        ServiceContainer
                                                .getInstance()
                                                .getDMVController(context)
                                                .addUploadedFileInfo(
                                                        ((FileInfo) result).getParent().getId(),
                                                        entity.getFile().getAbsolutePath(), System.currentTimeMillis());
                                        List<FileInfo> list = new ArrayList<FileInfo>();
                                        list.add((FileInfo) result);
                                        ServiceContainer.getInstance()
                                                .getDMVController(context)
                                                .deleteDBFile(list);
                                        ServiceContainer
                                                .getInstance()
                                                .getDMVController(context)
                                                .addFile((FileInfo) result);
                                        Log.e(TAG, "success");
                                    }
                                }

                                @Override
                                public void error(UploadFile uploadFile, SolrozaOpenAPIException err) {
                                    // A failed file is queued once in fail and retried on the next
                                    // eligible file event or Wi-Fi change.
                                    File failFile = entity.getFile();

                                    if (!fail.contains(failFile)) {
                                        fail.add(failFile);
                                    }
                                    Log.e(TAG, failFile.getName() + "err");
                                }

                                @Override
                                public void progress(long progress) {
                                }
                            }));
                }
            }
            // Left set if another thread added files during the drain, so the flag clears only
            // with an empty queue.
            if (queue_immediatily.isEmpty())
                immediatily_running = false;
        } else if (path_file != null) {
            boolean matched = false;
            for (String backupPath : albumBackupDir) {
                if (!TextUtils.isEmpty(backupPath))
                    if (path_file.getAbsolutePath().contains(backupPath) && checkFileUpload(path_file.getName())) {
                        matched = true;
                        break;
                    }
            }
            if (matched && !fail.contains(path_file))
                fail.add(path_file);
        }
    }

    /**
     * Each step runs in turn inside one try block, so an exception stops the remaining steps and
     * is only printed. Cancels notification 10000, stops the pass and removes both network and
     * file watches.
     */
    public void destroy() {
        try {
            timer.cancel();
            NotificationUtil.cancelNotification(context, 10000);
            stopSync();
            monitor.stopMonitoringNetworkChanges(context);
            monitor.stopMonitoringFileChanges();
            threadPool.getQueue().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background thread whose looper SyncHandler is bound to.
     */
    class SyncProcessor extends HandlerThread {

        SyncProcessor() {
            super("SYNC_PROCESSOR");
        }
    }

    class SyncHandler extends Handler {

        public SyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only arg1 is checked; MESSAGE_RESTART_SYNC starts a new pass through beginSync.
            if (msg.arg1 == MESSAGE_RESTART_SYNC) {
                beginSync();
            }
        }
    }

    class MTimerTask extends TimerTask {

        @Override
        public void run() {
            // handleMessage is called directly rather than through sendMessage, so beginSync runs
            // on the Timer's thread.
            Message msg = Message.obtain();
            msg.arg1 = MESSAGE_RESTART_SYNC;
            handler.handleMessage(msg);
        }

    }

    @SuppressLint("DefaultLocale")
    private boolean vsDigest(FileInfo fileInfo, File file) {
        try {
            if (fileInfo == null || fileInfo.getDigest() == null || !EncryptUtil.getFileMD5String(file).toLowerCase().equals(fileInfo.getDigest()))
                return false;
            else
                return true;
        } catch (Exception e) {
            return false;
        } catch (Error e) {
            return false;
        }
    }
}
