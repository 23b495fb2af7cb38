/*
 * Runs upload tasks from a pool keyed by TaskFactory.resolveKey and capped by the config's max
 * pool size. It publishes two hot streams: each record whose state changes, and a count signal
 * whenever the pool may have changed. addTask creates a task, pools it, sets the record to code
 * 9991, emits it and subscribes to the task's progress. That subscriber forwards every update to
 * the record stream and drops the task when one of five listed codes arrives. One static lock
 * serialises adding, pausing, deleting and removing, but deleteAllTasks and pauseAllTasks do not
 * take it.
 */
package com.obnotro.upload;


import com.obnotro.exception.PoolUpToTheLimitException;
import com.obnotro.exception.TaskAlreadyAddInPoolException;
import com.obnotro.upload.bean.BackupRecord;
import com.obnotro.upload.bean.UploadRecord;
import com.obnotro.upload.bean.UploadState;
import com.obnotro.utils.Logger2;
import com.obnotro.utils.RxUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

public class UploadManager {
    /**
     * A concurrent map, so the loops in deleteAllTasks and pauseAllTasks can iterate without the
     * lock while other threads add or remove entries.
     */
    private volatile ConcurrentHashMap<String, UploadTask> taskPool;
    private io.reactivex.flowables.ConnectableFlowable<UploadRecord> saveProcessor;
    private UploadConfig config;
    private TaskFactory taskFactory;
    private io.reactivex.flowables.ConnectableFlowable<Integer> countProcessor;
    private FlowableEmitter<Integer> countEmitter;
    private FlowableEmitter<UploadRecord> saveEmitter;
    /**
     * Static, so every UploadManager instance in the process shares this one lock and they block
     * each other.
     */
    private static final Object lock = new Object();

    static {
        // Installed once when the class loads, for the whole process, replacing any RxJava error
        // handler set earlier. Errors RxJava cannot deliver to a subscriber come here, are logged
        // by type and have their stack trace printed.
        RxJavaPlugins.setErrorHandler(new Consumer() {
            @Override public void accept(Object o) throws Exception {
                onError((Throwable) o);
            }

            public void onError(Throwable throwable) throws Exception {

                if (throwable instanceof InterruptedException) {
                    log("Thread interrupted");
                } else if (throwable instanceof InterruptedIOException) {
                    log("Io interrupted");
                } else if (throwable instanceof SocketException) {
                    log("Socket error");
                } else if (throwable instanceof StackOverflowError) {
                    log("StackOverflow error");
                }
                throwable.printStackTrace();
            }
        });
    }

    public UploadManager(UploadConfig config,OkHttpClient client) {
        this.config = config;
        this.taskPool = new ConcurrentHashMap();

        this.taskFactory = new TaskFactory(client);
        initCountProcessor();
        initUploadProcessor();
    }

    private void initCountProcessor() {
        // Flowable.create runs this callback only on subscription, so countEmitter stays null
        // until connect() below. publish makes the stream hot, and the no-argument subscribe()
        // adds a subscriber that ignores every item. LATEST keeps only the newest value for a slow
        // subscriber, and every emission in this class is 1.
        countProcessor = Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> emitter) throws Exception {
                UploadManager.this.countEmitter = emitter;
            }
        }, BackpressureStrategy.LATEST).publish();
        countProcessor.subscribe();
        countProcessor.connect();
    }

    private void initUploadProcessor() {
        saveProcessor = Flowable.create(new FlowableOnSubscribe<UploadRecord>() {
            @Override
            public void subscribe(FlowableEmitter<UploadRecord> emitter) throws Exception {
                // Captured the same way when connect() runs. serialize() makes onNext calls from
                // several threads arrive one at a time, and BUFFER holds every record, without
                // bound, until slow subscribers take it.
                UploadManager.this.saveEmitter = emitter.serialize();
            }
        }, BackpressureStrategy.BUFFER).publish();
        saveProcessor.subscribe();
        saveProcessor.connect();
    }

    private static void log(String msg) {
        Logger2.log("UploadManager", msg);
    }

    /**
     * Under the lock, this first throws if the pool is full or the key is taken. It pools the task
     * before subscribing, so the key exists when progress arrives. It returns true or throws, and
     * never returns false.
     */
    public boolean addTask(UploadRecord record) throws PoolUpToTheLimitException, TaskAlreadyAddInPoolException {
        synchronized (lock) {
            checkCanAdd(record);
            UploadTask<UploadRecord> task = taskFactory.createTask(record, config);
            taskPool.put(taskFactory.resolveKey(record), task);
            record.getUploadState().setState(9991);
            saveEmitter.onNext(record);
            task.observeProgress().subscribe(new Consumer<UploadRecord>() {
                @Override
                public void accept(UploadRecord record) throws Exception {
                    int state = record.getUploadState().getState();
                    saveEmitter.onNext(record);
                    // On code 9995, a save path that contains "received_share_doc" after its first
                    // character has its whole directory deleted recursively; indexOf > 0 rejects a
                    // match at index 0.
                    if (state == 9995 && record.getSavePath().indexOf("received_share_doc") > 0) {
                        RxUtils.deleteRecursively(new File(record.getSavePath()));
                    }

                    // Any of these five codes ends the pool entry. The task is looked up again by
                    // key and removed under the lock, which is reentrant for this thread, with a
                    // count signal, and its stored subscription is cancelled.
                    if (state == 9996 || state == 9995 || state == 9989 || state == 9999 || state == 9993) {
                        UploadTask<UploadRecord> oldT = findTask(taskFactory.resolveKey(record));

                        if (oldT != null) {
                            removeTaskSafely(taskFactory.resolveKey(record));
                            RxUtils.cancelIfNeeded(oldT.getSubscription());
                        }


                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logger2.log("UploadManager", throwable.getMessage());
                }
            });
            countEmitter.onNext(1);
            return true;
        }
    }

    /**
     * Builds a separate task that is never pooled, so pauseTask and deleteTask cannot reach it.
     * The filter passes only records at the listed codes, or every record when none are given.
     */
    public Flowable<BackupRecord> watchBackupRecords(BackupRecord record, Integer... states) {
        return taskFactory.createTask(record,config).observeProgress().filter(createStateFilter(states));
    }

    private void checkCanAdd(UploadRecord record) throws PoolUpToTheLimitException, TaskAlreadyAddInPoolException {
        int poolSize = taskPool.size();
        // The size check comes first, so a full pool gives PoolUpToTheLimitException even for a
        // duplicate key: with max 2 and two pooled tasks, any third add fails this way.
        if (config.getMaxPoolSize() <= poolSize) {
            throw new PoolUpToTheLimitException();
        } else if (taskPool.get(taskFactory.resolveKey(record)) != null) {
            throw new TaskAlreadyAddInPoolException();
        }

    }

    /**
     * Pauses the pooled task if there is one but leaves it in the pool. The record is set to 9993
     * and emitted even when no task was found, and the entry goes later, when the task's own
     * progress emits a removal code checked in addTask.
     */
    public void pauseTask(UploadRecord record) {
        synchronized (lock) {
            String key = taskFactory.resolveKey(record);
            Logger2.log("UploadManager", "pause " + key);
            UploadTask<UploadRecord> task = findTask(key);
            if (task != null)
                task.pause();
            record.getUploadState().setState(9993);
            saveEmitter.onNext(record);
            countEmitter.onNext(1);
        }
    }

    /**
     * Cancels the pooled task if present, then deletes the temp file either way; File.delete just
     * returns false if the file is absent. It then sets 9999 and emits, and, as with pausing,
     * leaves the pool entry for the progress subscriber to remove.
     */
    public void deleteTask(UploadRecord record) {
        synchronized (lock) {
            String key = taskFactory.resolveKey(record);
            log("delete " + key);
            UploadTask<UploadRecord> task = findTask(key);
            Logger2.log("UploadManager", "delete " + key);
            if (task != null) {
                Logger2.log("UploadManager", "delete " + key + " in pool");
                task.cancel();
            } else {
                Logger2.log("UploadManager", "delete " + key + " not in pool");
            }
            File tempFile = new File(record.getEncTempPath(), record.getEncTempName());
            tempFile.delete();
            record.getUploadState().setState(9999);
            saveEmitter.onNext(record);
            countEmitter.onNext(1);
        }
    }

    /**
     * Runs without the lock. Each pooled task is cancelled, and the count signal goes out while
     * the pool still holds the tasks, before the pool is emptied.
     */
    public void deleteAllTasks() {
        for (UploadTask uploadTask : taskPool.values()) {
            uploadTask.cancel();
        }
        countEmitter.onNext(1);
        taskPool.clear();
        log("deleteAll over");
    }

    public void pauseAllTasks() {
        for (UploadTask uploadTask : taskPool.values()) {
            uploadTask.pause();
        }
        countEmitter.onNext(1);
        // Because the pool is cleared after pausing, the paused tasks can no longer be found, so a
        // later pauseTask or deleteTask on them takes the not-in-pool path.
        taskPool.clear();
        log("pauseAll over");
    }

    private UploadTask findTask(String key) {
        return taskPool.get(key);
    }

    /**
     * Called only through removeTaskSafely, which holds the lock.
     */
    private void removeTask(String key) {
        taskPool.remove(key);
        countEmitter.onNext(1);
    }

    private void removeTaskSafely(String key) {
        Logger2.log("UploadManager", "removeSafe:" + key);
        synchronized (lock) {
            removeTask(key);
        }
    }

    /**
     * The stream is hot: a new subscriber sees only records emitted after it subscribes, and
     * earlier ones are not replayed.
     */
    public Observable<UploadRecord> getUploadRecords() {
        synchronized (lock) {
            return saveProcessor.toObservable();
        }
    }

    /**
     * Null or empty states pass everything. Otherwise a record passes if its state code equals any
     * listed one, and a record with no UploadState fails; states (9995, 9999) accept a record at
     * 9999 and reject one at 9993.
     */
    private <T extends UploadRecord> Predicate<T> createStateFilter(Integer... states) {
        return new Predicate<T>() {
            @Override
            public boolean test(T record) throws Exception {
                if (states == null || states.length == 0) return true;
                UploadState state = record.getUploadState();
                if (state != null) {
                    int stateLabel = state.getState();
                    for (int tmp : states) {
                        if (stateLabel == tmp)
                            return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Exposes the raw emitter, so outside code can push records into the same stream that the
     * manager's own updates use.
     */
    public FlowableEmitter<UploadRecord> getUploadEmitter() {
        return saveEmitter;
    }

    public FlowableEmitter<Integer> getCountEmitter() {
        return countEmitter;
    }

    public Flowable<Integer> getCountFlowable() {
        synchronized (lock) {
            return countProcessor;
        }
    }
}
