/*
 * Bridges a persistent table of download rows and a download engine whose pool holds one task.
 * downloadFiles turns the chosen files into rows, and startDownloads walks the pending rows,
 * converting each to a record and handing it to the engine. It stops when the pool reports it is
 * full or when the network type does not allow downloading. init wires three subscriptions:
 * records from the engine's record stream are written back to the store, task-count changes re-run
 * startDownloads after two seconds, and network changes re-run it at once. logoutAndClear disposes
 * those subscriptions, so init must run again before the engine and the store are kept in sync.
 */
package business.solroza.download;

import android.Manifest;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import business.solroza.R;
import business.surdoc.SurApplication;
import business.solroza.account.store.LocalDataStore;
import business.solroza.api.DownloadConfig;
import business.solroza.utils.FileUtils;
import business.solroza.utils.NetworkUtil;
import business.solroza.utils.SearchType;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.solroza.utils.ToastUtil;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;
import com.obnotro.download.DownloadManager;
import com.obnotro.download.TaskPoolConfig;
import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.download.bean.DownloadState;
import com.obnotro.exception.NetworkNotAllowException;
import com.obnotro.exception.PoolUpToTheLimitException;
import com.obnotro.exception.TaskAlreadyAddInPoolException;
import com.obnotro.storage.greenDao.Download;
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
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class DownloadController {

    /**
     * Static, so start, pause and delete are serialized across every instance of this controller,
     * not just within one.
     */
    private static final Object lock = new Object();

    private DownloadManager downloader;
    /**
     * Resolved once, when the instance is created; updateRecord instead looks the data store up
     * again on each call.
     */
    private LocalDataStore downloadDao = ServiceLocator.getInstance().getViewState().getDataStore();
    /**
     * These three handles let init skip subscribing while a subscription is still active, and let
     * logoutAndClear dispose them.
     */
    private Disposable recordSubscription;
    private Disposable countSubscription;
    private Disposable networkSubscription;


    public DownloadController() {
        TaskPoolConfig config = new TaskPoolConfig();
        // With room for one task, start returns true when addTask reports the pool is full, and
        // that ends the startDownloads loop.
        config.setPoolSize(1);

        // The seed value "a" is discarded. The flatMap defers reading the base URL until each
        // subscription, so a URL changed in prefs later is picked up instead of the one current at
        // construction.
        config.setStringSource(Single.just("a")
            .flatMap(new Function<String, SingleSource<String>>() {
                @Override
                public SingleSource<String> apply(String s) throws Exception {
                    // 每次订阅时重新获取服务器地址
                    return Single.just(
                        ServiceLocator.getInstance().getViewState().getPrefs().getBaseUrl()
                    );
                }
            }).toObservable());

        downloader = new DownloadManager(config, DownloadConfig.createClient(true, true));
    }

    public void init() {
        Logger2.debug("DownloadController", "init");
        // Runs before the subscriptions below, so rows are reset before any startDownloads pass
        // reads them. An SQLiteException is only printed, and init carries on.
        try {
            downloadDao.resetInterruptedDownloads();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // The activity checks make repeated init calls harmless: no second subscriber is attached
        // while one is live.
        if (!RxUtils.isActive(recordSubscription)) {
            recordSubscription = observeRecords()
                .subscribe(new Consumer<DownloadRecord>() {
                    @Override
                    public void accept(DownloadRecord record) throws Exception {
                        updateDb(record);
                    }
                });
        }

        if (!RxUtils.isActive(countSubscription)) {
            // Each change in the engine's task count schedules a new startDownloads pass two
            // seconds later, which refills the pool after a task leaves it.
            countSubscription = observeTaskCount()
                .delay(2, TimeUnit.SECONDS)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        Logger2.debug("DownloadController", "receiveDownloadNumberChange accept");
                        startDownloads();
                    }
                });
        }

        if (!RxUtils.isActive(networkSubscription)) {
            // doOnSubscribe runs one startDownloads pass as soon as this subscription is made, so
            // init itself starts downloads before any network event arrives. Each later
            // network-type emission triggers another pass.
            networkSubscription = NetworkUtil.getNetworkTypeSubject()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription networkType) throws Exception {
                        Logger2.debug("DownloadController", "send NetworkType");
                        startDownloads();
                    }
                })
                .subscribe(new Consumer<NetworkUtil.NETWORK_TYPE>() {
                    @Override
                    public void accept(NetworkUtil.NETWORK_TYPE network_type) throws Exception {
                        Logger2.debug("DownloadController", "receiveNetworkChange accept");
                        startDownloads();
                    }
                });
        }
    }

    /**
     * The three subscriptions are disposed only when the returned Flowable is subscribed, not when
     * this method is called. Tasks already in the engine are not paused or deleted here.
     */
    public Flowable<Boolean> logoutAndClear() {
        Log.e("DownloadController", "logout");
        return Flowable.just(true).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                RxUtils.disposeIfNeeded(networkSubscription);
                RxUtils.disposeIfNeeded(recordSubscription);
                RxUtils.disposeIfNeeded(countSubscription);
            }
        });
    }

    public void release() {
    }

    /**
     * Emits the store's active count once, then again on every engine task-count change. The map
     * throws away the engine's number and re-queries the store, so subscribers always see the
     * store's count, and the first value is read from the store twice.
     */
    public Flowable<Integer> observeDownloadCount() {
        return Flowable.concat(new Flowable<Integer>() {
            @Override
            protected void subscribeActual(Subscriber<? super Integer> s) {
                s.onNext(downloadDao.countActiveDownloads());
                s.onComplete();
            }
        }, observeTaskCount()).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return downloadDao.countActiveDownloads();
            }
        });
    }

    public Flowable<Integer> observeTaskCount() {
        return downloader.getSizeStream();
    }

    public Flowable<DownloadRecord> observeRecords() {
        return downloader.getRecordStream();
    }

    /**
     * Walks pending rows in the order the store returns them. A task that is already in the pool
     * only logs and the loop moves on. For example, with rows A, B, C where A is already queued,
     * start(A) returns false, start(B) hits the full pool and returns true, and C is never tried.
     * A refused network type stops the loop at once.
     */
    public void startDownloads() {
        Logger2.debug("DownloadController", "start");
        for (Download download : downloadDao.listPendingDownloads()) {
            try {
                if (start(toRecord(download))) {
                    return;
                }
            } catch (NetworkNotAllowException ignored) {
                return;
            }
        }
    }

    public int getUnfinishedCount() {
        return downloadDao.countActiveDownloads();
    }

    public int getFinishedCount() {
        return downloadDao.countCompletedDownloads();
    }

    public List<Download> listDownloads(SearchType.Sort.SortEnum sort) {
        return downloadDao.listDownloads(sort);
    }

    /**
     * Every row is saved before storage permission is requested. A denied permission only shows a
     * toast and still continues to the network check. A disallowed network type throws, which ends
     * the stream with an error; otherwise startDownloads runs and the permission result is
     * emitted.
     */
    public Observable<Boolean> downloadFiles(final Context context, List<FileInfo> fileList, final Source currentSource) {
        return Observable.just(fileList)
            .flatMap(new Function<List<FileInfo>, ObservableSource<Boolean>>() {
                @Override
                public ObservableSource<Boolean> apply(List<FileInfo> fileList) throws Exception {
                    List<Download> downloads = new ArrayList<>();
                    for (FileInfo file : fileList) {
                        Source fileSource = SurUtil.buildSource(file, currentSource);
                        Source parentSource = SurUtil.buildParentSource(file, currentSource);
                        downloads.add(buildDownload(file, fileSource, parentSource));
                    }
                    for (Download download : downloads) {
                        // The returned row id is only logged. Rows are re-read from the store by
                        // startDownloads, not passed on from here.
                        long _id = downloadDao.saveDownload(download);
                        Logger2.debug("DownloadController", "downloadFiles _id: " + _id);
                    }

                    return RxPermissions.getInstance(context)
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .doOnNext(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {

                                if (!aBoolean) {
                                    ToastUtil.showToastById(context, R.string.please_manual_opening_permission);
                                }

                                if (!NetworkUtil.isWifiOrUnrestricted(SurApplication.getInstance())) {
                                    throw new NetworkNotAllowException(NetworkUtil.getNetworkType(SurApplication.getInstance()).name());
                                }
                                startDownloads();
                            }
                        });
                }

            }).compose(RxUtils.<Boolean>computationMainTransformer());
    }

    /**
     * Builds a fresh row whose progress fields start empty: zero downloaded and local dates, an
     * empty ETag, and the modify time set to now. Its flag is the same 9991 that start stamps on a
     * record.
     */
    private Download buildDownload(FileInfo file, Source fileSource, Source parentSource) {
        Download download = new Download();
        download.setFileID(fileSource.getId());
        download.setShareFileId(fileSource.getSharefileId());
        download.setParentFileID(parentSource.getId());
        download.setParentShareFileId(parentSource.getSharefileId());
        download.setEncStorageKey(file.getFileEncStorageKey());
        download.setStorageKey(file.getFileStorageKey());
        download.setDigest(file.getFileContentDigest());
        download.setSurName(SurUtil.getFileName2(file));
        download.setVersion(file.getFileVersionNo());

        download.setSavePath(FileUtils.getDownloadDir());
        download.setSaveName(SurUtil.getVersionedFileName(file));

        download.setTempPath(FileUtils.getTempDir());
        download.setTempName(SurUtil.getEncryptedFileName(file));
        download.setUrl(SurUtil.buildDownloadUrl(file, fileSource));
        download.setLocalDates(0);
        download.setModifyDates(System.currentTimeMillis());
        download.setETag("");
        download.setDownloadSize(0);
        download.setTotalSize(SurUtil.getFileSize2(file));
        download.setDownloadFlag(9991);
        return download;
    }

    private void updateDb(DownloadRecord record) {
        Logger2.debug("DownloadController", "updateDb:" + record.getFileName());
        // A record with flag 9999 removes its row from the store; any other flag copies the
        // record's state back onto the row.
        if (record.getDownloadState().getDownloadFlag() == 9999) {
            downloadDao.deleteDownload(record.get_id());
        } else {
            updateRecord(record);
        }
    }

    public void delete(DownloadRecord record) {
        synchronized (lock) {
            Logger2.debug("DownloadController", "delete:" + record.getFileName());
            downloader.deleteTask(record);
        }
    }

    public void pause(DownloadRecord record) {
        synchronized (lock) {
            Logger2.debug("DownloadController", "pause:" + record.getFileName());
            downloader.pauseTask(record);
        }
    }

    /**
     * The 9991 flag is set and the record is pushed through the engine's record emitter before the
     * network check, so even a refused start publishes the record. Returns true only when the pool
     * is full; a duplicate task is logged and gives false.
     */
    public boolean start(DownloadRecord record) throws NetworkNotAllowException {
        synchronized (lock) {
            Logger2.debug("DownloadController", "start:" + record.getFileName());
            record.getDownloadState().setDownloadFlag(9991);
            downloader.getRecordEmitter().onNext(record);

            if (!NetworkUtil.isWifiOrUnrestricted(SurApplication.getInstance())) {
                Logger2.debug("DownloadController", "not allow:" + record.getFileName());
                throw new NetworkNotAllowException(NetworkUtil.getNetworkType(SurApplication.getInstance()).name());
            }
            boolean poolFull = false;
            try {
                downloader.addTask(record);
            } catch (TaskAlreadyAddInPoolException e) {
                Logger2.debug("DownloadController", e.getMessage());
            } catch (PoolUpToTheLimitException e) {
                Logger2.debug("DownloadController", e.getMessage());
                poolFull = true;
            }
            return poolFull;
        }
    }

    /**
     * Copies every stored field into a new record and state. It also attaches the private key from
     * the current login result, so a login result must be present in the view state.
     */
    public DownloadRecord toRecord(Download info) {
        DownloadRecord record = new DownloadRecord();
        record.set_id(info.get_id());
        record.setId(info.getFileID());
        record.setShareFileId(info.getShareFileId());
        record.setFileName(info.getSurName());
        record.setModifiedTime(info.getModifyDates());
        record.setParentFileID(info.getParentFileID());
        record.setParentShareFileId(info.getParentShareFileId());
        record.setDigest(info.getDigest());
        record.setVersion(info.getVersion());
        record.setEncStorageKey(info.getEncStorageKey());
        record.setStorageKey(info.getStorageKey());
        record.setUrl(info.getUrl());
        record.setSavePath(info.getSavePath());
        record.setSaveName(info.getSaveName());
        record.setTempPath(info.getTempPath());
        record.setTempName(info.getTempName());
        DownloadState state = new DownloadState();
        state.setETag(info.getETag());
        state.setError(info.getErrorCode());
        state.setDownloadSize(info.getDownloadSize());
        state.setTotalSize(info.getTotalSize());
        state.setDownloadFlag(info.getDownloadFlag());
        state.setDate(info.getLocalDates());
        record.setDownloadState(state);
        // Read from the login result on every conversion, not stored with the row.
        record.setCachePrivateKey(ServiceLocator.getInstance().getViewState().getLoginResult().getPrivateKey());

        return record;
    }

    public Download findDownload(long _id) {
        return downloadDao.getDownload(_id);
    }

    /**
     * Looks the row up by the record's _id. When the record carries no state, the row is written
     * back unchanged.
     */
    public void updateRecord(DownloadRecord record) {
        Download download = findDownload(record.get_id());
        DownloadState state = record.getDownloadState();
        if (state != null) {
            download.setDownloadFlag(state.getDownloadFlag());
            download.setDownloadSize(state.getDownloadSize());
            download.setLocalDates(state.getDate());
            download.setETag(state.getETag());
            download.setErrorCode(state.getError());
            // For flag 9998, the local date becomes the saved file's last-modified time,
            // overwriting the date copied from the state above. File.lastModified returns 0 when
            // the file does not exist.
            if (state.getDownloadFlag() == 9998) {
                // 使用已保存文件的修改时间
                File file = new File(record.getSavePath(), record.getSaveName());
                download.setLocalDates(file.lastModified());
            }
        }

        // Writes through the data store fetched from the service locator now, not through the
        // downloadDao field captured when this controller was created.
        ServiceLocator.getInstance().getViewState().getDataStore().updateDownload(download);
    }
}
