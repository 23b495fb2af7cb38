/*
 * Keeps a bounded pool of download tasks keyed by each record's absolute save path, and
 * republishes every state change of those tasks on one shared record stream, plus a size stream
 * that emits 1 whenever the pool may have changed. addTask checks the limit and duplicates under a
 * global lock, creates a fresh task, announces flag 9991 and then subscribes to the task; the
 * flags 9996, 9998, 9999 and 9993 take the task out of the map and dispose its subscription.
 * pauseTask and deleteTask forward to a pooled task, or, when none is pooled, delete files and
 * emit a final flag themselves. Both emitters are set while the constructor connects the streams,
 * so they exist before any public method runs.
 */
package com.obnotro.download;

import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.exception.PoolUpToTheLimitException;
import com.obnotro.exception.TaskAlreadyAddInPoolException;
import com.obnotro.utils.Logger2;
import com.obnotro.utils.RxUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

public class DownloadManager {
    /**
     * Static, so it serializes pool changes across every DownloadManager instance, not just this
     * one.
     */
    private static final Object LOCK = new Object();

    private TaskFactory taskFactory;
    private TaskPoolConfig poolConfig;
    /**
     * Keys come only from taskFactory.getFilePath, so two records with the same save directory and
     * name share one slot.
     */
    private volatile ConcurrentHashMap<String, DownloadTask> taskMap;

    private FlowableEmitter<DownloadRecord> recordEmitter;
    private FlowableEmitter<Integer> sizeEmitter;

    private io.reactivex.flowables.ConnectableFlowable<DownloadRecord> recordProcessor;
    private io.reactivex.flowables.ConnectableFlowable<Integer> sizeProcessor;

    static {
        // Installs a process-wide RxJava handler for errors that arrive after a subscription is
        // gone; interrupt, IO-interrupt and socket errors are logged, and any other throwable is
        // ignored here.
        RxJavaPlugins.setErrorHandler(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                throwableConsumer((Throwable) o);
            }

            public void throwableConsumer(Throwable throwable) throws Exception {
                if (throwable instanceof InterruptedException) {
                    log("Thread interrupted");
                } else if (throwable instanceof InterruptedIOException) {
                    log("Io interrupted");
                } else if (throwable instanceof SocketException) {
                    log("Socket error");
                }
            }
        });
    }

    private static void log(String s) {
        Logger2.log("DownloadManager", s);
    }

    public DownloadManager(TaskPoolConfig config, OkHttpClient client) {
        this.poolConfig = config;
        this.taskMap = new ConcurrentHashMap<>();
        this.taskFactory = new TaskFactory(client);

        initRecordStream();
        initSizeStream();
    }

    private void initSizeStream() {
        // LATEST keeps only the newest value for a slow subscriber, which loses nothing because
        // every emission is the same signal of 1.
        sizeProcessor = Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> emitter) throws Exception {
                sizeEmitter = emitter;
            }
        }, BackpressureStrategy.LATEST).publish();
        // The empty subscribe keeps one subscriber attached; connect then runs the create callback
        // synchronously, which stores sizeEmitter before the constructor returns.
        sizeProcessor.subscribe();
        sizeProcessor.connect();
    }

    private void initRecordStream() {
        recordProcessor = Flowable.create(new FlowableOnSubscribe<DownloadRecord>() {
            @Override
            public void subscribe(FlowableEmitter<DownloadRecord> emitter) throws Exception {
                // serialize() lets the task callbacks, pauseTask and deleteTask call onNext from
                // different threads without interleaving; BUFFER keeps every record for slow
                // subscribers.
                recordEmitter = emitter.serialize();
            }
        }, BackpressureStrategy.BUFFER).publish();
        recordProcessor.subscribe();
        recordProcessor.connect();
    }

    public Flowable<DownloadRecord> createDownloadFlowable(DownloadRecord record) {
        // Builds a resume task that never enters the pool or the record stream; the caller drives
        // it by subscribing to the returned flowable.
        return taskFactory.createResumeTask(record, poolConfig).createObservable().toFlowable(BackpressureStrategy.BUFFER);
    }

    public boolean addTask(DownloadRecord record) throws PoolUpToTheLimitException, TaskAlreadyAddInPoolException {

        Logger2.log("DownloadManager", "put:" + record.getUrl());
        synchronized (LOCK) {

            // With the default size of 3 and three tasks in the map, 3 <= 3 holds and the fourth
            // add is refused.
            if (poolConfig.getPoolSize() <= taskMap.size()) {
                throw new PoolUpToTheLimitException();
            }
            if (taskMap.get(taskFactory.getFilePath(record)) != null) {
                throw new TaskAlreadyAddInPoolException();
            }

            DownloadTask task = taskFactory.createFreshTask(record, poolConfig);
            taskMap.put(taskFactory.getFilePath(record), task);

            // Emitted before subscribing, so subscribers to the record stream see 9991 ahead of
            // any state the engine reports.
            record.getDownloadState().setDownloadFlag(9991);
            recordEmitter.onNext(record);
            // Subscribing starts the download; the task's doOnSubscribe stores the Disposable that
            // is disposed below once a terminal flag arrives.
            task.createObservable()
                    .subscribe(new Consumer() {
                                   @Override
                                   public void accept(Object o) throws Exception {
                                       handleRecord((DownloadRecord) o);
                                   }

                                   public void handleRecord(DownloadRecord record) throws Exception {
                                       int flag = record.getDownloadState().getDownloadFlag();
                                       recordEmitter.onNext(record);
                                       // finished states release the task from the pool
                                       if (flag == 9996
                                               || flag == 9998
                                               || flag == 9999
                                               || flag == 9993) {
                                           log(record.getFileName() + " flag:" + flag);
                                           // removeTaskSafe takes LOCK again; Java monitors are
                                           // reentrant, so this also works if the callback runs on
                                           // the thread that still holds LOCK inside addTask.
                                           DownloadTask removeTask = getTask(taskFactory.getFilePath(record));
                                           if (removeTask != null) {
                                               removeTaskSafe(taskFactory.getFilePath(record));
                                               RxUtils.disposeIfNeeded(removeTask.getDisposable());
                                           }
                                       }
                                   }
                               },
                            new Consumer() {
                                @Override
                                public void accept(Object o) {
                                    // Errors are only logged; removal from the map happens solely
                                    // through the terminal flags above.
                                    handleError((Throwable) o);
                                }

                                public void handleError(Throwable throwable) {
                                    log(throwable.getMessage());
                                }
                            });

            sizeEmitter.onNext(1);
            return true;
        }
    }


    /**
     * A pooled task is paused through its engine; an unpooled one has its saved file deleted and
     * is reported with 9993, one of the flags the add callback treats as final.
     */
    public void pauseTask(DownloadRecord record) {
        synchronized (LOCK) {
            String path = taskFactory.getFilePath(record);
            log("pause " + path);
            DownloadTask task = getTask(path);
            if (task != null) {
                task.pause();
            } else {
                File file = new File(record.getSavePath(), record.getSaveName());
                file.delete();
                record.getDownloadState().setDownloadFlag(9993);
                recordEmitter.onNext(record);
                sizeEmitter.onNext(1);
            }
        }
    }

    /**
     * A pooled task is cancelled through its engine; otherwise both the saved file and the temp
     * file are deleted and 9999 is emitted directly.
     */
    public void deleteTask(DownloadRecord record) {
        synchronized (LOCK) {
            String path = taskFactory.getFilePath(record);
            log("delete " + path);
            DownloadTask task = getTask(path);
            if (task != null) {
                log("delete " + path + " in pool");
                task.cancel();
            } else {
                log("delete " + path + " not in pool");
                File file = new File(record.getSavePath(), record.getSaveName());
                file.delete();
                File file2 = new File(record.getTempPath(), record.getTempName());
                file2.delete();
                record.getDownloadState().setDownloadFlag(9999);
                recordEmitter.onNext(record);
                sizeEmitter.onNext(1);
            }
        }
    }

    private DownloadTask getTask(String path) {
        return taskMap.get(path);
    }

    private void removeTaskFromMap(String path) {
        taskMap.remove(path);
        sizeEmitter.onNext(1);
    }

    private void removeTaskSafe(String path) {
        log("removeSafe " + path);
        synchronized (LOCK) {
            removeTaskFromMap(path);
        }
    }

    /**
     * Returns the hot published stream, so a subscriber only receives records emitted after it
     * subscribes.
     */
    public Flowable<DownloadRecord> getRecordStream() {
        synchronized (LOCK) {
            return recordProcessor;
        }
    }

    public Flowable<Integer> getSizeStream() {
        synchronized (LOCK) {
            return sizeProcessor;
        }
    }


    /**
     * Lets outside code push records into the same serialized stream that the pool uses.
     */
    public FlowableEmitter<DownloadRecord> getRecordEmitter() {
        return recordEmitter;
    }
}
