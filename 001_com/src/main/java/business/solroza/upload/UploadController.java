/*
 * Queues file uploads as rows in a local database and hands waiting rows to an UploadManager until
 * its pool accepts no more. Callers enqueue through uploadFiles, uploadLocalFiles or
 * uploadDownloads, which insert rows, request storage permission and then scan the queue with
 * startNextUpload. init must run first, so that record updates from the manager are written back
 * to the database and count or network changes rescan the queue. buildRecordNamed, toUploadRecord
 * and saveRecordState convert between rows and UploadRecord objects. A static lock serialises
 * queue scans with the bulk database and manager operations.
 */
package business.solroza.upload;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import business.solroza.R;
import business.surdoc.SurApplication;
import business.solroza.account.store.LocalDataStore;
import business.solroza.api.DownloadConfig;
import business.solroza.utils.FileHelper;
import business.solroza.utils.FileUtils;
import business.solroza.utils.NetworkUtil;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.solroza.utils.ToastUtil;

import com.jd.upload.pojo.EncElement;
import com.obnotro.bean3.LocalFileInfo;
import com.obnotro.bean3.Source;
import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.exception.NetworkNotAllowException;
import com.obnotro.exception.PoolUpToTheLimitException;
import com.obnotro.exception.TaskAlreadyAddInPoolException;
import com.obnotro.storage.greenDao.UploadRecordEntity;
import com.obnotro.upload.UploadConfig;
import com.obnotro.upload.UploadManager;
import com.obnotro.upload.bean.UploadRecord;
import com.obnotro.upload.bean.UploadState;
import com.obnotro.utils.Logger2;
import com.obnotro.utils.RxUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class UploadController {

    private static final String TAG = "UploadController";
    /**
     * Built in the constructor. Its record stream and count stream drive the subscriptions made in
     * init, and updateRecordState pushes into its count emitter.
     */
    private UploadManager uploader;

    /**
     * Taken from ServiceLocator at construction. Every queue query and row write in this class
     * goes through it.
     */
    private LocalDataStore uploadDao;

    /**
     * init checks these three subscriptions with RxUtils.isActive so it does not subscribe twice,
     * and logout disposes them, so init can subscribe again after logout.
     */
    private Disposable uploadDisposable;

    private Disposable numberDisposable;

    private Disposable networkDisposable;

    /**
     * Static, so every instance of the class shares it. It is held for the whole queue scan and
     * during bulk pause, resume, clear and release, so none of these interleave with a scan.
     */
    private static final Object lock = new Object();

    private FileHelper fileHelper = new FileHelper();

    public UploadController() {
        uploadDao = ServiceLocator.getInstance().getViewState().getDataStore();
        UploadConfig config = new UploadConfig();
        // The supplier runs inside flatMap, so the value is read at each subscription, not at
        // construction. The cancel stream emits the current base URL from prefs, and the pause
        // stream emits the current login private key.
        config.setCancelStream(Single.just("a").flatMap(new Function<String, SingleSource<String>>() {
            @Override
            public SingleSource<String> apply(String s) throws Exception {
                return Single.just(ServiceLocator.getInstance().getViewState().getPrefs().getBaseUrl());
            }
        }).toObservable());

        config.setPauseStream(Single.just("a").flatMap(new Function<String, SingleSource<String>>() {
            @Override
            public SingleSource<String> apply(String s) throws Exception {
                return Single.just(ServiceLocator.getInstance().getViewState().getLoginResult().getPrivateKey());
            }
        }).toObservable());
        uploader = new UploadManager(config, DownloadConfig.createClient(true, true));
    }


    public void init() {
        Logger2.info(TAG, "init");
        try {
            // The reset runs before any subscription is made. A SQLiteException is only printed,
            // and init continues.
            uploadDao.resetFailedUploads();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        // The count subscription is made inside doOnSubscribe, so it starts only once the record
        // stream is subscribed. The else branch covers a record subscription that is still active
        // while the count subscription was disposed. Every count emission rescans the queue.
        if (!RxUtils.isActive(uploadDisposable)) {
            uploadDisposable = observeUploads().doOnSubscribe(new Consumer<Disposable>() {
                @Override
                public void accept(Disposable disposable) throws Exception {
                    if (!RxUtils.isActive(numberDisposable)) {
                        numberDisposable = observeUploadCount().subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer num) throws Exception {
                                Logger2.info(TAG, "receiveUploadNumberChange accept");
                                startNextUpload();
                            }
                        });
                    }
                }
            }).subscribe(new Consumer<UploadRecord>() {
                @Override
                public void accept(UploadRecord uploadRecord) throws Exception {
                    // Every record the manager reports is persisted here. Some states also push
                    // into the count emitter, which loops back into startNextUpload through
                    // numberDisposable.
                    updateRecordState(uploadRecord);
                }
            });
        } else if (!RxUtils.isActive(numberDisposable)) {
            numberDisposable = observeUploadCount().subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer num) throws Exception {
                    Logger2.info(TAG, "receiveUploadNumberChange accept");
                    startNextUpload();
                }
            });
        }
        if (!RxUtils.isActive(networkDisposable)) {
            // doOnSubscribe runs one scan as soon as network watching starts, and every later
            // network type change runs another. Rows held back by a NetworkNotAllowException are
            // retried on the next change.
            networkDisposable = NetworkUtil.getNetworkTypeSubject().doOnSubscribe(new Consumer<Subscription>() {
                @Override
                public void accept(Subscription subscription) throws Exception {
                    Logger2.info(TAG, "send NetworkType");
                    startNextUpload();
                }
            }).subscribe(new Consumer<NetworkUtil.NETWORK_TYPE>() {
                @Override
                public void accept(NetworkUtil.NETWORK_TYPE net_type) throws Exception {
                    Logger2.info(TAG, "receiveNetworkChange accept");
                    startNextUpload();
                }
            });
        }
    }

    public void release() {

    }

    public void reset() {
    }


    public Flowable<Boolean> logout() {
        Log.e(TAG, "logout");
        // Lazy: the subscriptions are disposed only when the returned Flowable is subscribed.
        // Afterwards isActive fails for all three, so a later init subscribes afresh.
        return Flowable.just(true).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                RxUtils.disposeIfNeeded(networkDisposable);
                RxUtils.disposeIfNeeded(uploadDisposable);
                RxUtils.disposeIfNeeded(numberDisposable);
            }
        });
    }

    public Flowable<Boolean> stopAll() {
        Log.e(TAG, "stopAll");
        // Nothing runs until the result is subscribed. Rows are marked pending before the
        // manager's tasks are paused, both under the lock, so a queue scan cannot start a task
        // between the two steps.
        return Flowable.just(1).map(new Function<Integer, Boolean>() {
            @Override
            public Boolean apply(Integer integer) throws Exception {
                synchronized (lock) {
                    uploadDao.markUploadsPending();
                    uploader.pauseAllTasks();
                }
                return true;
            }
        });
    }

    public Flowable<Boolean> startAll() {
        Log.e(TAG, "startAll");
        return Flowable.just(1).map(new Function<Integer, Boolean>() {
            @Override
            public Boolean apply(Integer integer) throws Exception {
                synchronized (lock) {
                    Logger2.info(TAG, "startAll");
                    // Rows are reset under the lock, but the scan runs after the block is left;
                    // startNextUpload takes the lock itself.
                    uploadDao.resetInterruptedUploads();
                }
                startNextUpload();
                return true;
            }
        });
    }

    public Flowable<Boolean> clearAll() {
        return Flowable.just(1).map(new Function<Integer, Boolean>() {
            @Override
            public Boolean apply(Integer integer) throws Exception {
                synchronized (lock) {
                    // Removes every manager task, the completed rows and the whole encryption temp
                    // directory, in that order, under the lock.
                    uploader.deleteAllTasks();
                    uploadDao.deleteCompletedUploads();
                    FileUtils.deleteDir(FileUtils.getEncryptTempDir());
                }
                return true;
            }
        });
    }

    public Flowable<Boolean> releaseAll() {
        return Flowable.just(1).map(new Function<Integer, Boolean>() {
            @Override
            public Boolean apply(Integer integer) throws Exception {
                synchronized (lock) {
                    // Only finished rows are deleted; tasks in the manager are left as they are.
                    uploadDao.deleteFinishedUploadRecords();
                    return true;
                }
            }
        });
    }

    public Flowable<Integer> countUploads() {
        // The first source emits the current failed-row count once and completes, and concat then
        // switches to the manager's count stream. map ignores the incoming value and queries
        // listFailedUploads again, so every emission is the current row count. For example, the
        // count stream emits 1 while three failed rows exist, and the subscriber receives 3.
        return Flowable.concat(new Flowable<Integer>() {
            @Override
            protected void subscribeActual(Subscriber<? super Integer> subscriber) {
                subscriber.onNext(uploadDao.listFailedUploads().size());
                subscriber.onComplete();
            }
        }, observeUploadCount()).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                List<UploadRecordEntity> uploads = uploadDao.listFailedUploads();
                Log.e(TAG, "uploads size=" + uploads.size());

                return uploads.size();
            }
        });
    }

    public Flowable<Integer> observeUploadCount() {
        return uploader.getCountFlowable();
    }

    public Observable<UploadRecord> observeUploads() {
        return uploader.getUploadRecords();
    }


    /**
     * Triggered from count changes, network changes, the permission path and startAll. For
     * example, with waiting rows A, B and C: if A is accepted, the loop goes on to B. If B is
     * refused because the pool is full, the loop breaks and C stays waiting until the next
     * trigger. When the network is refused, the scan ends at the first row.
     */
    private void startNextUpload() {
        synchronized (lock) {
            Log.e(TAG, "start");
            List<UploadRecordEntity> uploads = uploadDao.listWaitingUploads();
            Log.e(TAG, "start WaitUploadSize:" + uploads.size());
            // Stops at the first record the pool rejects or when the network is not allowed
            for (UploadRecordEntity entity : uploads) {
                try {
                    // startUpload returns false when the manager accepted the task, so the loop
                    // continues only after an acceptance.
                    if (!startUpload(toUploadRecord(entity))) {
                        continue;
                    }
                } catch (NetworkNotAllowException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Returns null when the DAO returns null. Otherwise it returns a new list converted row by
     * row, which is empty when there are no rows; the flag chooses finished or in-progress rows.
     */
    public ArrayList<UploadRecord> getUploadRecords(boolean isFinish) {
        List<UploadRecordEntity> uploads;
        if (isFinish) {
            uploads = uploadDao.listFinishedUploads();
        } else {
            uploads = uploadDao.listUploadsInProgress();
        }
        if (uploads == null)
            return null;
        Logger2.info(TAG, "get isFinish:" + isFinish + "--UploadList size: " + uploads.size());
        ArrayList<UploadRecord> allRecords = new ArrayList<>();
        for (UploadRecordEntity entity : uploads) {
            allRecords.add(toUploadRecord(entity));
        }
        return allRecords;
    }

    public Observable<Boolean> uploadFiles(final Context context, final List<File> fileList, final Source source) {
        // The default ondup is "1". It is stored in the serverId column and comes back as the
        // record's ondup.
        return uploadFiles(context, fileList, source, "1");
    }


    public Observable<Boolean> uploadFiles(final Context context, final List<File> fileList, final Source source, final String ondup) {
        // Rows are inserted before permission is requested. An exception is printed and stops the
        // insertion of the remaining files, but the permission request and queue scan still
        // follow. The returned Observable emits the results from requestStoragePermission.
        return Observable.just(fileList).compose(fileHelper.transformer()).flatMap(new Function<List<File>, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(List<File> files) throws Exception {
                Logger2.info(TAG, "uploadFiles num: " + files.size());
                try {
                    for (File file : files) {
                        UploadRecordEntity entity = buildRecord(file, source, ondup);
                        long id = uploadDao.insertUpload(entity);
                    }
                    Logger2.info(TAG, "uploadFiles : add success");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return requestStoragePermission(context);
            }
        });
    }

    public Observable<Boolean> uploadLocalFiles(final Context context, final List<LocalFileInfo> fileList, final Source source) {
        return Observable.just(fileList).compose(fileHelper.transformer()).flatMap(new Function<List<LocalFileInfo>, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(List<LocalFileInfo> localFileInfos) throws Exception {
                Logger2.info(TAG, "uploadFiles num: " + localFileInfos.size());
                try {
                    // Each LocalFileInfo path becomes a File and is queued with ondup "1".
                    for (LocalFileInfo localFileInfo : fileList) {
                        File file = new File(localFileInfo.getFilePath());
                        UploadRecordEntity entity = buildRecord(file, source, "1");
                        long id = uploadDao.insertUpload(entity);
                    }
                    Logger2.info(TAG, "uploadFiles : add success");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return requestStoragePermission(context);
            }
        });
    }

    public Observable<Boolean> uploadDownloads(final Context context, final List<DownloadRecord> records, final Source source, final String ondup) {
        return Observable.just(records).flatMap(new Function<List<DownloadRecord>, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(List<DownloadRecord> distinctRecords) throws Exception {
                try {
                    for (DownloadRecord record : records) {
                        // The file on disk comes from the save path and save name, while the
                        // stored display name comes from getFileName, so the two may differ.
                        File file = new File(record.getSavePath(), record.getSaveName());
                        UploadRecordEntity entity = buildRecordNamed(file, record.getFileName(), source, ondup);
                        long _id = uploadDao.insertUpload(entity);
                        Logger2.info(TAG, "uploadFiles _id: " + _id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return requestStoragePermission(context);
            }
        });
    }


    public UploadRecordEntity buildRecord(File file, Source source, String ondup) {
        // Uses the file's own name as the display name.
        return buildRecordNamed(file, file.getName(), source, ondup);
    }

    /**
     * Entity columns hold record data under other names. tempName holds the parent directory,
     * tempPath the file name, fileSize the enqueue time in ms and uploadedBytes the file length.
     * serverId holds ondup, fileMd5 the source id, uploadUrl the share file id, uploadName the
     * encryption temp dir and savePath the encrypted name. toUploadRecord and saveRecordState use
     * the same columns, so a change to one of the three must be matched in the others.
     */
    public UploadRecordEntity buildRecordNamed(File file, String fileName, Source source, String ondup) {
        UploadRecordEntity entity = new UploadRecordEntity();
        entity.setFileName(fileName);
        entity.setTempName(file.getParent());
        entity.setTempPath(file.getName());
        entity.setUploadUrlParam("");
        // Stores 1 when encryption is enabled at enqueue time and 0 otherwise; toUploadRecord
        // turns 1 into useEnc.
        entity.setState(ServiceLocator.getInstance().getViewState().isEncryptionEnabled() ? 1 : 0);
        entity.setEncrypted(true);
        entity.setUploadedBytes(file.length());
        entity.setFileSize(System.currentTimeMillis());
        entity.setServerId(ondup);
        entity.setFileMd5(source.getId());
        entity.setUploadUrl(source.getSharefileId());
        entity.setUploadName(FileUtils.getEncryptTempDir());
        entity.setSavePath(SurUtil.encryptFileNameWithSuffix(file, source.getId()));
        // The initial flag equals the value startUpload sets before handing the record to the
        // manager.
        entity.setUploadFlag(9991);
        return entity;
    }

    @SuppressLint("CheckResult")
    private Observable<Boolean> requestStoragePermission(final Context context) {
        Logger2.debug(TAG, "checkPhoneState");
        return RxPermissions.getInstance(context).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Logger2.debug(TAG, "checkPhoneState:" + aBoolean);
                        if (!aBoolean)
                            ToastUtil.showToastById(context, R.string.please_manual_opening_permission);
                        if(!NetworkUtil.isWifiOrUnrestricted(SurApplication.getInstance()))
                            throw new NetworkNotAllowException(NetworkUtil.getNetworkType(SurApplication.getInstance()).name());
                        startNextUpload();
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void updateRecordState(final UploadRecord record) {
        // For 9999 the row is deleted instead of saved. Only this case and the four listed below
        // push into the count emitter. The pushed value does not matter, because the count
        // subscribers rescan or query again.
        int state = record.getUploadState().getState();
        if (state == 9999) {
            Logger2.info(TAG, "updateDb delete:" + record.get_id());
            uploadDao.deleteUpload(Long.valueOf(record.get_id()));
            uploader.getCountEmitter().onNext(1);
        } else if (state == 9996
                || state == 9995
                || state == 9989
                || state == 9993) {
            // These states change the number of pending uploads
            saveRecordState(record);
            uploader.getCountEmitter().onNext(1);
        } else {
            // Any other state is only persisted, with no rescan.
            saveRecordState(record);
        }
    }

    /**
     * The record goes straight to the manager; this method does not look up or change the database
     * row.
     */
    public void deleteUpload(UploadRecord record) {
        synchronized (lock) {
            Logger2.info(TAG, "delete:" + record.getSaveName());
            uploader.deleteTask(record);
        }
    }

    /**
     * Prefers the record freshly loaded from its row, so the manager gets the persisted progress.
     * It falls back to the caller's object when the row no longer exists.
     */
    public void pauseUpload(UploadRecord record) {
        synchronized (lock) {
            Logger2.info(TAG, "pause:" + record.getSaveName());
            UploadRecord uploadRecord = findRecord(record);
            if (uploadRecord == null) {
                uploadRecord = record;
            }
            uploader.pauseTask(uploadRecord);
        }
    }

    /**
     * Returns null when no row has this id; otherwise it returns a new record built from the row.
     */
    private UploadRecord findRecord(UploadRecord record) {
        UploadRecordEntity entity = queryDbRecord(record.get_id());
        if (entity == null) {
            return null;
        }
        return toUploadRecord(entity);
    }


    /**
     * Returns true when the manager refused the task (the pool is full or the task is already in
     * it) and false when it was added. The state is set and pushed through the manager's upload
     * emitter before the network check, so that emission happens even when the method then throws.
     * The login private key is cached on the record before addTask.
     */
    public boolean startUpload(UploadRecord record) throws NetworkNotAllowException {
        boolean hasInPool = false;
        UploadRecord uploadRecord = findRecord(record);
        Log.e(TAG, "start:" + uploadRecord.getSaveName());
        uploadRecord.getUploadState().setState(9991);
        uploader.getUploadEmitter().onNext(uploadRecord);
        if (!NetworkUtil.isWifiOrUnrestricted(SurApplication.getInstance())) {
            Logger2.info(TAG, "not allow:" + uploadRecord.getUploadName());
            throw new NetworkNotAllowException(NetworkUtil.getNetworkType(SurApplication.getInstance()).name());
        }
        uploadRecord.setCachePrivateKey(ServiceLocator.getInstance().getViewState().getLoginResult().getPrivateKey());
        try {
            uploader.addTask(uploadRecord);
        } catch (PoolUpToTheLimitException e) {
            Logger2.info(TAG, e.getMessage());
            hasInPool = true;
        } catch (TaskAlreadyAddInPoolException e) {
            Logger2.info(TAG, e.getMessage());
            hasInPool = true;
        }
        return hasInPool;
    }


    /**
     * Builds new objects on every call, so changes to the result do not reach the row until
     * saveRecordState. The state comes from these columns: uploadFlag to state, uploadedBytes to
     * totalSize, totalBytes to offset, encKey to errorCode and uploadUrlParam to tempUploadId. The
     * digest comes from backupPath, thumbPath, startTime, endTime, mimeType and remark.
     */
    private UploadRecord toUploadRecord(UploadRecordEntity entity) {
        UploadRecord uploadRecord = new UploadRecord();
        uploadRecord.set_id(entity.getRecordId());
        uploadRecord.setUploadName(entity.getFileName());
        uploadRecord.setSaveName(entity.getTempPath());
        uploadRecord.setSavePath(entity.getTempName());
        uploadRecord.setUseEnc(entity.getState() == 1 ? true : false);
        uploadRecord.setEncTempName(entity.getSavePath());
        uploadRecord.setEncTempPath(entity.getUploadName());
        uploadRecord.setConvert(entity.isEncrypted());
        uploadRecord.setDate(entity.getFileSize());
        uploadRecord.setOndup(entity.getServerId());
        uploadRecord.setParentId(entity.getFileMd5());
        uploadRecord.setShareFileId(entity.getUploadUrl());

        UploadState state = new UploadState();
        state.setState(entity.getUploadFlag());
        state.setTotalSize(entity.getUploadedBytes());
        state.setOffset(entity.getTotalBytes());
        state.setErrorCode(entity.getEncKey());
        state.setTempUploadId(entity.getUploadUrlParam());

        EncElement element = new EncElement();
        element.setStorageKey(entity.getBackupPath());
        element.setEnc_StorageKey(entity.getThumbPath());
        element.setEnc_size(entity.getStartTime());
        element.setSrc_size(entity.getEndTime());
        element.setSrc_digest(entity.getMimeType());
        element.setEnc_digest(entity.getRemark());

        state.setDigestInfo(element);
        uploadRecord.setUploadState(state);

        return uploadRecord;
    }

    private UploadRecordEntity queryDbRecord(long recordId) {
        return uploadDao.getUpload(recordId);
    }

    /**
     * Reloads the row and copies only the state, progress and digest columns. The name and path
     * columns written by buildRecordNamed stay as stored. When the row is gone, for example after
     * a 9999 deletion, nothing is written. A null state rewrites the row unchanged, and a null
     * digest keeps the previous digest columns.
     */
    private void saveRecordState(UploadRecord record) {
        UploadRecordEntity entityToSave = queryDbRecord(record.get_id());
        if (entityToSave == null) {
            return;
        }
        UploadState state = record.getUploadState();
        if (state != null) {
            entityToSave.setUploadUrlParam(state.getTempUploadId());
            entityToSave.setUploadFlag(state.getState());
            entityToSave.setUploadedBytes(state.getTotalSize());
            entityToSave.setTotalBytes(state.getOffset());
            entityToSave.setEncKey(state.getErrorCode());

            EncElement element = state.getDigestInfo();
            if (element != null) {
                entityToSave.setBackupPath(element.getStorageKey());
                entityToSave.setThumbPath(element.getEnc_StorageKey());
                entityToSave.setStartTime(element.getEnc_size());
                entityToSave.setEndTime(element.getSrc_size());
                entityToSave.setMimeType(element.getSrc_digest());
                entityToSave.setRemark(element.getEnc_digest());

            }
        }
        uploadDao.updateUpload(entityToSave);
    }

}
