/*
 * Uploads a local file to a remote service as a reactive pipeline that emits progress states. The
 * caller runs prepare(), then subscribes to start(); pause() and cancel() set flags that the
 * pipeline checks between steps, and a stop then ends in a paused or deleted state. FileUpload
 * works through these steps: build or reuse digest info for a temporary copy, ask the server
 * whether that digest is known, then register the file by digest or send its bytes whole or
 * resumably. Every step mutates one shared UploadState and reports it through a captured emitter.
 * BackupUpload first creates a chain of folders, then reuses a FileUpload with a different
 * existence check.
 */
package com.obnotro.upload;

import android.text.TextUtils;


import com.google.gson.Gson;
import com.obnotro.api.UploadApi;
import com.jd.upload.pojo.EncElement;
import com.obnotro.bean3.CreateFolderErrorBean;
import com.obnotro.bean3.DigestExistInfo;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.bean3.UploadIdInfo;
import com.obnotro.bean3.UploadOffsetInfo;
import com.obnotro.download.ResourceIds;
import com.obnotro.exception.LocalFileNotExistException;
import com.obnotro.exception.TokenExpiredException;
import com.obnotro.upload.bean.BackupRecord;
import com.obnotro.upload.bean.UploadRecord;
import com.obnotro.upload.bean.UploadState;
import com.obnotro.utils.CheckResultFunction;
import com.obnotro.utils.DigestUtils;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.Logger2;
import com.obnotro.utils.RetryWithDelay;
import com.obnotro.utils.RxUtils;
import com.obnotro.utils.WithArgFunction;
import com.obnotro.utils.converter.FileConverterFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Holds the record being uploaded, the configuration and the HTTP client shared by all request
 * builders. prepare() must run before start() or cancel(), because the FileUpload path reads the
 * files it sets up.
 */
public abstract class BaseUpload<T extends UploadRecord> {

    protected T record;
    protected OkHttpClient client;
    protected UploadConfig manager;

    /**
     * Private, so only the nested classes below can extend it.
     */
    private BaseUpload(T record, UploadConfig manager, OkHttpClient client) {
        this.record = record;
        this.manager = manager;
        this.client = client;
    }

    public abstract void prepare() throws IOException, ParseException;

    public abstract Observable<UploadState> start();

    public abstract void cancel();

    public abstract void pause();


    /**
     * Each step is a flatMap over the record, so the chain runs lazily once start() is subscribed.
     * Every terminal step completes both its own observer and the captured outer emitter, which
     * lets the merged stream in start() finish.
     */
    static class FileUpload extends BaseUpload<UploadRecord> {
        File saveFile;
        UploadState uploadState = null;
        /**
         * Set by pause() and cancel() and only reset by prepare(); checkCancelled() turns them
         * into an error that onError() maps to a paused or deleted state.
         */
        boolean paused = false;
        boolean deleted = false;
        File encTempFile;
        /**
         * Captured when start() is subscribed; progress updates from any step are pushed through
         * it, and every terminal step completes it.
         */
        ObservableEmitter<UploadState> emitter;
        MutiFile mutiFile;

        public FileUpload(UploadRecord record, UploadConfig manager, OkHttpClient client) {
            super(record, manager, client);
        }

        /**
         * Blocks the calling thread until the manager's pause stream yields its first value, and
         * returns that value as the token for encrypting.
         */
        private String getToken() throws TokenExpiredException {
            return manager.getPauseStream().blockingFirst();
        }

        /**
         * Blocks until the first value of the manager's cancel stream and uses it as the base URL;
         * each API below reads it only once, when first built.
         */
        String getBaseUrl() {
            return manager.getCancelStream().blockingFirst();
        }

        private UploadApi apiService;
        private UploadApi encApiService;

        /**
         * Lazily built and cached Retrofit API whose FileConverterFactory is registered ahead of
         * Gson, so it is consulted first for bodies such as the MutiFile upload parts.
         */
        UploadApi getEncApi() {
            if (encApiService == null) {
                encApiService = new Retrofit.Builder()
                        .client(client)
                        .addConverterFactory(new FileConverterFactory())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .baseUrl(getBaseUrl())
                        .build()
                        .create(UploadApi.class);
            }

            return encApiService;
        }

        /**
         * Lazily built Gson-backed API used for the JSON calls (digest and file checks, rapid
         * upload, offsets).
         */
        protected UploadApi getApi() {

            if (apiService == null) {
                apiService = new Retrofit.Builder()
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .baseUrl(getBaseUrl())
                        .build()
                        .create(UploadApi.class);
            }

            return apiService;
        }

        private UploadApi scalarsApiService;

        /**
         * Same as getApi() but with the scalars converter, so responses come back as raw Strings;
         * BackupUpload parses folder replies by hand with it.
         */
        protected UploadApi getScalarsApi() {

            if (scalarsApiService == null) {
                scalarsApiService = new Retrofit.Builder()
                        .client(client)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .baseUrl(getBaseUrl())
                        .build()
                        .create(UploadApi.class);
            }

            return scalarsApiService;
        }

        /**
         * Resolves the source and temporary files from the record's paths and creates the temp
         * file's parent directories, ignoring the mkdirs result. It also clears paused so a paused
         * upload can be resumed; deleted is left as it was.
         */
        @Override
        public void prepare() throws IOException, ParseException {
            Logger2.debug("SurUploadType", "prepareUpload");
            // This state object is the one every step mutates and emits.
            uploadState = record.getUploadState();
            saveFile = new File(record.getSavePath(), record.getSaveName());
            encTempFile = new File(record.getEncTempPath(), record.getEncTempName());
            //noinspection ResultOfMethodCallIgnored
            encTempFile.getParentFile().mkdirs();
            paused = false;
        }

        /**
         * True after either pause() or cancel(); the progress listeners below expose it to the
         * request body.
         */
        boolean isStopped() {
            return paused || deleted;
        }

        /**
         * Throws a plain exception to abort the chain; onError() then reads the flags, not the
         * exception, to choose the final state.
         */
        void checkCancelled() throws Exception {
            if (isStopped()) {
                throw new Exception("is cancel");
            }
        }

        /**
         * Marks the upload deleted and removes the temporary copy; the flag makes the next
         * checkCancelled() abort the chain.
         */
        @Override
        public void cancel() {
            deleted = true;
            //noinspection ResultOfMethodCallIgnored
            encTempFile.delete();
        }

        @Override
        public void pause() {
            paused = true;
        }

        /**
         * Subscribes on the io scheduler. It merges a source that captures the emitter and checks
         * the source file with the digest pipeline. The capturing source never completes by
         * itself, so the merged stream ends only when a terminal step calls emitter.onComplete().
         */
        @Override
        public Observable<UploadState> start() {

            // The capturing source is listed first, so merge subscribes it before getEncInfo, and
            // the emitter is set before any step uses it.
            return Observable.merge(Observable.<UploadState>create(new ObservableOnSubscribe<UploadState>() {
                @Override
                public void subscribe(ObservableEmitter<UploadState> uploadManagerObservableEmitter) throws Exception {
                    emitter = uploadManagerObservableEmitter;
                    // An unreadable source file raises LocalFileNotExistException, which goes
                    // through onError() and ends as the failed state unless the upload was
                    // stopped.
                    if (!saveFile.canRead()) {
                        throw new LocalFileNotExistException();
                    }
                }
            }), getEncInfo(record)).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends UploadState>>() {
                @Override
                public ObservableSource<? extends UploadState> apply(Throwable throwable) throws Exception {
                    // Every error is turned into a single final state plus completion, so
                    // subscribers never see onError from start().
                    return onError(throwable);
                }
            }).subscribeOn(Schedulers.io());
        }

        /**
         * Decides whether digests must be recomputed, moving work to the computation scheduler.
         * With usable cached digest info it goes straight to the server checks; otherwise it
         * encrypts first.
         */
        Observable<UploadState> getEncInfo(UploadRecord uploadRecord) {

            return RxUtils.toObservable(uploadRecord).observeOn(Schedulers.computation()).flatMap(new Function<UploadRecord, ObservableSource<UploadState>>() {
                @Override
                public ObservableSource<UploadState> apply(UploadRecord uploadRecord) throws Exception {
                    checkCancelled();

                    Logger2.debug("SurUploadType", "getEnc");

                    if (hasCachedEncInfo(uploadRecord)) {
                        Logger2.debug("SurUploadType", "has cache enc info");
                        return checkDigestAndUpload(uploadRecord);
                    } else {
                        Logger2.debug("SurUploadType", "no enc info");
                        return encryptAndCheck(uploadRecord);
                    }
                }

                // Cached info counts only if the relevant digest is non-empty and its recorded
                // size equals the temp file's current length. In encrypted mode the encrypted
                // digest and size are used, otherwise the source ones. A missing temp file has
                // length 0, so for example a recorded size of 2048 fails the check and forces
                // re-encryption.
                private boolean hasCachedEncInfo(UploadRecord uploadRecord) {
                    UploadState uploadState = uploadRecord.getUploadState();

                    return uploadRecord.isUseEnc() ?
                            uploadState != null
                                    && uploadState.getDigestInfo() != null
                                    && !TextUtils.isEmpty(uploadState.getDigestInfo().getEnc_digest())
                                    && uploadState.getDigestInfo().getEnc_size() == encTempFile.length()
                            : (uploadState != null
                            && uploadState.getDigestInfo() != null
                            && !TextUtils.isEmpty(uploadState.getDigestInfo().getSrc_digest())
                            && uploadState.getDigestInfo().getSrc_size() == encTempFile.length()
                    );
                }
            });
        }

        Observable<UploadState> encryptAndCheck(UploadRecord uploadRecord) {

            return RxUtils.toObservable(uploadRecord).flatMap(new Function<UploadRecord, ObservableSource<UploadState>>() {
                @Override
                public ObservableSource<UploadState> apply(UploadRecord uploadRecord) throws Exception {
                    // concat runs the existence check only after encryption has completed and
                    // stored the new digest info.
                    return Observable.concat(encryptFile(uploadRecord), checkExist(uploadRecord));
                }
            });
        }

        /**
         * Emits the encrypting state, builds the temp file and its digest element, then emits the
         * encrypted state and stores the element as digest info. The returned state is also passed
         * on downstream through concat.
         */
        private ObservableSource<UploadState> encryptFile(UploadRecord uploadRecord) {

            return Observable.just(uploadRecord).map(new Function<UploadRecord, UploadState>() {
                @Override
                public UploadState apply(UploadRecord uploadRecord) throws Exception {
                    checkCancelled();
                    Logger2.debug("SurUploadType", "encFile");
                    // encrypting
                    uploadState.setState(9997);
                    emitter.onNext(uploadState);
                    return uploadState;
                }
            }).flatMap(new Function<UploadState, ObservableSource<EncElement>>() {
                @Override
                public ObservableSource<EncElement> apply(UploadState uploadState) throws Exception {
                    // Uses the record from the enclosing method; only the encrypted variant needs
                    // the token, and getToken() may block here.
                    return uploadRecord.isUseEnc()
                            ? DigestUtils.createEncElement(saveFile, encTempFile, getToken())
                            : (DigestUtils.createEncElement(saveFile, encTempFile));

                }
            }).map(new Function<EncElement, UploadState>() {
                @Override
                public UploadState apply(EncElement element) throws Exception {

                    // encrypted
                    uploadState.setState(9998);
                    emitter.onNext(uploadState);
                    // Set after the encrypted state is emitted, so later steps such as
                    // checkDigestAndUpload read these digests from uploadState.
                    uploadState.setDigestInfo(element);

                    return uploadState;
                }
            });
        }

        /**
         * Kept as a separate step after encryption; it currently does exactly what the cached path
         * does.
         */
        Observable<UploadState> checkExist(UploadRecord uploadRecord) {

            return checkDigestAndUpload(uploadRecord);
        }

        /**
         * Asks the server whether the digest is known. The encrypted digest is used when present,
         * otherwise the source digest. Any failure of that call is printed and treated as false,
         * so the flow falls back to a real upload instead of failing.
         */
        Observable<UploadState> checkDigestAndUpload(UploadRecord uploadRecord) {
            return RxUtils.toObservable(uploadRecord).flatMap(new Function<UploadRecord, ObservableSource<Boolean>>() {
                @Override
                public ObservableSource<Boolean> apply(UploadRecord uploadRecord) throws Exception {
                    Logger2.debug("SurUploadType", "Src_digest:" + uploadState.getDigestInfo().getSrc_digest());
                    String digests = uploadState.getDigestInfo().getEnc_digest();

                    digests = TextUtils.isEmpty(digests) ? uploadState.getDigestInfo().getSrc_digest() : digests;

                    return getApi().checkDigestExists(digests).map(new CheckResultFunction<DigestExistInfo>()).map(new Function<HttpResult<DigestExistInfo>, Boolean>() {
                        @Override
                        public Boolean apply(HttpResult<DigestExistInfo> digestExistInfoHttpResult) throws Exception {
                            return digestExistInfoHttpResult.getData().isResult();
                        }
                    }).doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    }).onErrorReturnItem(false);
                }
            }).flatMap(new Function<Boolean, ObservableSource<UploadState>>() {
                @Override
                public ObservableSource<UploadState> apply(Boolean exist) throws Exception {
                    Logger2.debug("SurUploadType", "check exist over : " + exist);
                    // A pause or cancel during the check is honoured before choosing a branch.
                    checkCancelled();

                    if (exist) {
                        return createNewFile(uploadRecord);
                    } else {
                        return apiUpload(uploadRecord);
                    }
                }
            });
        }

        /**
         * Asks whether a file with this parent, name and digest already exists. Non-null data
         * means it is already in the folder; otherwise the known content is registered by
         * rapidUpload. BackupUpload replaces this step.
         */
        Observable<UploadState> createNewFile(UploadRecord uploadRecord) {
            return RxUtils.toObservable(uploadRecord).flatMap(new Function<UploadRecord, ObservableSource<UploadState>>() {
                @Override
                public ObservableSource<UploadState> apply(UploadRecord uploadRecord) throws Exception {
                    String digests = uploadState.getDigestInfo().getEnc_digest();
                    digests = TextUtils.isEmpty(digests) ? uploadState.getDigestInfo().getSrc_digest() : digests;

                    return getApi().checkFileExists(uploadRecord.getParentId(), uploadRecord.getUploadName(), digests, uploadRecord.getShareFileId(), "")
                            .map(new CheckResultFunction<FileInfo>()).flatMap(new Function<HttpResult<FileInfo>, ObservableSource<UploadState>>() {
                        @Override
                        public ObservableSource<UploadState> apply(HttpResult<FileInfo> fileInfoHttpResult) throws Exception {
                            FileInfo fileInfo = fileInfoHttpResult.getData();
                            return fileInfo != null ? onExistInFolder() : rapidUpload(uploadRecord);
                        }
                    });
                }
            });
        }

        /**
         * Registers the file from metadata alone: parent, name, modification time, conflict mode,
         * both digests, the source size and the storage keys. No file body is sent; any successful
         * result leads to onSuccess().
         */
        Observable<UploadState> rapidUpload(UploadRecord uploadRecord3) {
            return RxUtils.toObservable(uploadRecord3).flatMap(new Function<UploadRecord, ObservableSource<HttpResult<FileInfo>>>() {
                @Override
                public ObservableSource<HttpResult<FileInfo>> apply(UploadRecord uploadRecord3) throws Exception {
                    checkCancelled();
                    Logger2.debug("SurUploadType", "rapid");
                    // Numbers such as lastModified and the source size are sent as decimal
                    // strings.
                    return getApi().rapidUpload(uploadRecord3.getParentId(), uploadRecord3.getShareFileId(), "", saveFile.lastModified() + "",
                            uploadRecord3.getUploadName(), uploadRecord3.getOndup(), "", uploadRecord3.getUploadState().getDigestInfo().getSrc_digest(), uploadRecord3.getUploadState().getDigestInfo().getEnc_digest(), uploadRecord3.getUploadState().getDigestInfo().getSrc_size() + ""
                            , uploadRecord3.getUploadState().getDigestInfo().getStorageKey(), uploadRecord3.getUploadState().getDigestInfo().getEnc_StorageKey())
                            .map(new CheckResultFunction<FileInfo>());
                }
            }).flatMap(new Function<HttpResult<FileInfo>, ObservableSource<UploadState>>() {
                @Override
                public ObservableSource<UploadState> apply(HttpResult<FileInfo> fileInfoHttpResult) throws Exception {
                    return onSuccess();
                }
            });
        }

        /**
         * Chooses how to send the bytes by comparing the temp file's length with the configured
         * chunk size.
         */
        Observable<UploadState> apiUpload(UploadRecord uploadRecord) {
            return RxUtils.toObservable(uploadRecord).flatMap(new Function<UploadRecord, ObservableSource<UploadState>>() {
                @Override
                public ObservableSource<UploadState> apply(UploadRecord uploadRecord) throws Exception {
                    checkCancelled();
                    System.gc();
                    Logger2.debug("SurUploadType", "apiUpload");

                    // A temp file strictly longer than the chunk size takes the resumable path;
                    // one equal to it or smaller is sent whole from offset 0. With a chunk size of
                    // 1000, a 1001-byte file is resumable and a 1000-byte file is not.
                    return encTempFile.length() > manager.getChunkSize() ? resumableUpload(uploadRecord) : resetOffsetAndUpload(uploadRecord);
                }
            });
        }

        /**
         * A stored temp upload id means a session already exists, so its offset is queried;
         * without one a new session is opened first. concatArrayDelayError still runs uploadRange
         * if the first step errors and reports that error only after it.
         */
        Observable<UploadState> resumableUpload(UploadRecord uploadRecord) {
            return RxUtils.toObservable(uploadRecord).flatMap(new Function<UploadRecord, Observable<UploadState>>() {
                @Override
                public Observable<UploadState> apply(UploadRecord uploadRecord) throws Exception {
                    return !TextUtils.isEmpty(uploadState.getTempUploadId()) ?
                            Observable.concatArrayDelayError(queryOffset(uploadRecord), uploadRange(uploadRecord)) :
                            Observable.concatArrayDelayError(initResumableUpload(uploadRecord), uploadRange(uploadRecord));
                }
            });
        }

        /**
         * Opens a resumable session with the fixed "resumable" value and stores the returned temp
         * upload id; the offset in uploadState is left unchanged.
         */
        Observable<UploadState> initResumableUpload(UploadRecord uploadRecord) {

            return RxUtils.toObservable(uploadRecord).map(new Function<UploadRecord, String>() {
                @Override
                public String apply(UploadRecord uploadRecord) throws Exception {
                    Logger2.debug("SurUploadType", "getUrl");
                    return "resumable";
                }
            }).flatMap(new WithArgFunction<UploadRecord, String, HttpResult<UploadIdInfo>>(uploadRecord) {
                @Override
                public ObservableSource<HttpResult<UploadIdInfo>> applyWith(String url, UploadRecord uploadRecord) throws Exception {
                    checkCancelled();
                    return getApi().initUpload(url).map(new CheckResultFunction<UploadIdInfo>());
                }
            }).flatMap(new Function<HttpResult<UploadIdInfo>, ObservableSource<UploadState>>() {
                @Override
                public ObservableSource<UploadState> apply(HttpResult<UploadIdInfo> uploadIdInfoHttpResult) throws Exception {
                    String tempId = uploadIdInfoHttpResult.getData().getTempUploadId();
                    uploadState.setTempUploadId(tempId);

                    return Observable.just(uploadState);
                }
            });

        }

        /**
         * Looks up how many bytes of an existing session the server has. A reply of "0" or any
         * other failure is retried through RetryWithDelay; once retries run out the offset is
         * reset to 0, and the step still emits a state instead of failing.
         */
        Observable<UploadState> queryOffset(UploadRecord record) {

            return RxUtils.toObservable(record).flatMap(new Function<UploadRecord, ObservableSource<UploadState>>() {
                @Override
                public ObservableSource<UploadState> apply(UploadRecord record) throws Exception {
                    checkCancelled();
                    return getApi().getUploadOffset("bytes */" + encTempFile.length(), "resumable", record.getUploadState().getTempUploadId())
                            .map(new CheckResultFunction<UploadOffsetInfo>()).flatMap(new Function<HttpResult<UploadOffsetInfo>, ObservableSource<UploadState>>() {
                        @Override
                        public ObservableSource<UploadState> apply(HttpResult<UploadOffsetInfo> uploadOffsetInfoHttpResult) throws Exception {
                            Logger2.debug("SurUploadType", "getOffset");

                            String offset = uploadOffsetInfoHttpResult.getData().getOffset();
                            // An offset of "0" is treated as an error so it goes through the
                            // retries; a non-numeric offset also fails in Long.parseLong and takes
                            // the same path.
                            if (offset.equals("0")) {
                                throw new Exception("offset==0");
                            } else {
                                uploadState.setOffset(Long.parseLong(offset));
                                return Observable.just(uploadState);
                            }
                        }
                    });
                }
            }).retryWhen(new RetryWithDelay(20, 1000)).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends UploadState>>() {
                @Override
                public ObservableSource<? extends UploadState> apply(Throwable throwable) throws Exception {
                    uploadState.setOffset(0L);
                    return Observable.just(uploadState);
                }
            });
        }

        /**
         * Used for files no larger than the chunk size: the offset is reset to 0 and emitted
         * before the whole file is sent.
         */
        Observable<UploadState> resetOffsetAndUpload(UploadRecord record) {
            return RxUtils.toObservable(record).flatMap(new Function<UploadRecord, ObservableSource<UploadState>>() {
                @Override
                public ObservableSource<UploadState> apply(final UploadRecord record) throws Exception {
                    uploadState.setOffset(0L);
                    emitter.onNext(uploadState);
                    return uploadWhole(record);
                }
            });
        }

        /**
         * Sends the temp file from the stored offset with a Content-Range value and the temp
         * upload id. A successful response ends in onSuccess().
         */
        Observable<UploadState> uploadRange(UploadRecord uploadRecord2) {
            return RxUtils.toObservable(uploadRecord2).flatMap(new Function<UploadRecord, ObservableSource<HttpResult<FileInfo>>>() {
                @Override
                public ObservableSource<HttpResult<FileInfo>> apply(UploadRecord uploadRecord2) throws Exception {
                    // The listener turns written byte counts into uploading states and exposes
                    // isStopped so the request body can see a pause or cancel while writing.
                    mutiFile = new MutiFile(encTempFile, uploadState.getOffset(), new MultipartRequestBody.MultipartProgressListener() {
                        long lastReported = 0;

                        @Override
                        public void onProgress(long writtenLen, long total, boolean done) {
                            // uploading
                            uploadState.setState(9992);
                            // Offset becomes the written count, so a later resume can start from
                            // it. The check below emits when (written - lastReported) * 20 >=
                            // total: with total 1000, 40 new bytes give 800 and are skipped, while
                            // 50 give 1000 and are emitted, moving lastReported to 50.
                            uploadState.setOffset(writtenLen);
                            // report roughly every 5% of the total
                            if (((writtenLen - lastReported) * 100 / 5) >= total) {
                                Logger2.debug("SurUploadType", "hasWrittenLen:" + writtenLen);
                                lastReported = writtenLen;
                                emitter.onNext(uploadState);
                            }
                        }

                        @Override
                        public boolean isStopped() {
                            return FileUpload.this.isStopped();
                        }
                    });
                    // The offset is given again after construction, so the MutiFile starts reading
                    // the temp file at uploadState's offset.
                    mutiFile.setOffset(uploadState.getOffset());
                    Logger2.debug("SurUploadType", "mutiFile: " + mutiFile.getAbsolutePath());
                    // Range covers offset through the last byte: offset 100 of a 1000-byte file
                    // gives "bytes 100-999/1000".
                    String range = "bytes " + uploadState.getOffset() + "-" + (encTempFile.length() - 1) + "/" + encTempFile.length();
                    Logger2.debug("SurUploadType", "range: " + range);

                    return getEncApi().uploadContentRanged(uploadRecord2.getParentId(), range, uploadRecord2.getShareFileId(), "", uploadState.getTempUploadId(), "resumable",
                            saveFile.lastModified() + "", uploadRecord2.getUploadName(), uploadRecord2.getOndup(), "", uploadRecord2.getUploadState().getDigestInfo().getSrc_digest(),
                            uploadRecord2.getUploadState().getDigestInfo().getEnc_digest(), uploadRecord2.getUploadState().getDigestInfo().getSrc_size() + "",
                            uploadRecord2.getUploadState().getDigestInfo().getStorageKey(), uploadRecord2.getUploadState().getDigestInfo().getEnc_StorageKey(), mutiFile).map(new CheckResultFunction<FileInfo>());
                }
            }).flatMap(new Function<HttpResult<FileInfo>, ObservableSource<UploadState>>() {
                @Override
                public ObservableSource<UploadState> apply(HttpResult<FileInfo> fileInfoHttpResult) throws Exception {
                    return onSuccess();
                }
            });
        }

        /**
         * Sends the whole temp file in one request without a range value, passing whatever temp
         * upload id the state holds, and ends in onSuccess() on success.
         */
        Observable<UploadState> uploadWhole(UploadRecord record) {
            return RxUtils.toObservable(record).flatMap(new Function<UploadRecord, ObservableSource<HttpResult<FileInfo>>>() {
                @Override
                public ObservableSource<HttpResult<FileInfo>> apply(final UploadRecord record2) throws Exception {
                    mutiFile = new MutiFile(encTempFile, uploadState.getOffset(), new MultipartRequestBody.MultipartProgressListener() {
                        long lastReported = 0;

                        @Override
                        public void onProgress(long writtenLen, long total, boolean done) {
                            // uploading
                            uploadState.setState(9992);
                            // Same progress throttling as in uploadRange: roughly one emitted
                            // state per twentieth of the total.
                            uploadState.setOffset(writtenLen);

                            // report roughly every 5% of the total
                            if (((writtenLen - lastReported) * 100 / 5) >= total) {
                                Logger2.debug("SurUploadType", "hasWrittenLen:" + writtenLen);

                                lastReported = writtenLen;
                                emitter.onNext(uploadState);
                            }
                        }

                        @Override
                        public boolean isStopped() {
                            return FileUpload.this.isStopped();
                        }
                    });

                    mutiFile.setOffset(uploadState.getOffset());
                    Logger2.debug("SurUploadType", "mutiFile: " + mutiFile.getAbsolutePath());

                    return getEncApi().uploadContent(record2.getParentId(), record2.getShareFileId(), "", uploadState.getTempUploadId(),
                            saveFile.lastModified() + "", record2.getUploadName(), record2.getOndup(), "", record2.getUploadState().getDigestInfo().getSrc_digest(),
                            record2.getUploadState().getDigestInfo().getEnc_digest(), record2.getUploadState().getDigestInfo().getSrc_size() + "",
                            record2.getUploadState().getDigestInfo().getStorageKey(), record2.getUploadState().getDigestInfo().getEnc_StorageKey(), mutiFile).map(new CheckResultFunction<FileInfo>());
                }
            }).flatMap(new Function<HttpResult<FileInfo>, ObservableSource<UploadState>>() {
                @Override
                public ObservableSource<UploadState> apply(HttpResult<FileInfo> fileInfoHttpResult) throws Exception {
                    return onSuccess();
                }
            });
        }

        /**
         * Deletes the temporary copy, emits the success state, then completes both the inner
         * observer and the captured outer emitter so start()'s merged stream finishes.
         */
        Observable<UploadState> onSuccess() {
            return Observable.create(new ObservableOnSubscribe<UploadState>() {
                @Override
                public void subscribe(ObservableEmitter<UploadState> observer) throws Exception {
                    Logger2.debug("SurUploadType", "success");
                    new File(record.getEncTempPath(), record.getEncTempName()).delete();
                    // success
                    uploadState.setState(9995);
                    observer.onNext(uploadState);
                    observer.onComplete();
                    emitter.onComplete();
                }
            });
        }

        /**
         * Terminal step for a file the server already has in the target folder: emits that state
         * and completes both streams without sending or deleting anything.
         */
        Observable<UploadState> onExistInFolder() {
            return Observable.create(new ObservableOnSubscribe<UploadState>() {
                @Override
                public void subscribe(ObservableEmitter<UploadState> observer) throws Exception {
                    Logger2.debug("SurUploadType", "hasExistInFolder");
                    // already exists in the folder
                    uploadState.setState(9989);
                    observer.onNext(uploadState);
                    observer.onComplete();
                    emitter.onComplete();
                }
            });
        }

        /**
         * Maps any error into one final state. If stopped, deleted wins over paused; otherwise the
         * error is logged, its code is stored via RxUtils.getErrorCode and the failed state is
         * used. Both the inner observer and the outer emitter are then completed.
         */
        Observable<UploadState> onError(final Throwable throwable) {
            return Observable.create(new ObservableOnSubscribe<UploadState>() {
                @Override
                public void subscribe(ObservableEmitter<UploadState> observer) throws Exception {

                    Logger2.debug("SurUploadType", "isDelete:" + deleted);
                    Logger2.debug("SurUploadType", "isPause:" + paused);
                    if (isStopped()) {
                        if (deleted) {
                            // deleted
                            uploadState.setState(9999);
                        } else if (paused) {
                            // paused
                            uploadState.setState(9993);
                        }
                    } else {
                        Logger2.error("SurUploadType", record.toString() + " upload failed", throwable);
                        uploadState.setErrorCode(RxUtils.getErrorCode(throwable));
                        // failed
                        uploadState.setState(9996);
                    }
                    observer.onNext(uploadState);
                    observer.onComplete();
                    emitter.onComplete();
                }
            });
        }

    }

    /**
     * Backs up a record into a chain of folders. It delegates the upload to a FileUpload built on
     * the same record, whose createNewFile step is replaced by this class's upload().
     */
    static class BackupUpload extends BaseUpload<BackupRecord> {

        private FileUpload uploader;

        public BackupUpload(BackupRecord record, UploadConfig manager, OkHttpClient client) {
            super(record, manager, client);
            // The anonymous subclass keeps every FileUpload step except the existence check, which
            // is routed to upload() below.
            uploader = new FileUpload(record, manager, client) {
                @Override
                Observable<UploadState> createNewFile(UploadRecord uploadRecord) {
                    return upload(uploadRecord);
                }
            };
        }

        /**
         * Only the wrapped uploader keeps file and state fields, so preparing it is all this class
         * needs.
         */
        @Override
        public void prepare() throws IOException, ParseException {
            Logger2.debug("SurBackupType", "prepareUpload");
            uploader.prepare();
        }

        /**
         * Like FileUpload.start(), it merges a source that captures the emitter for the inner
         * uploader with the folder and digest pipeline, subscribing on the computation scheduler.
         * It does not check that the source file is readable, and errors use the uploader's
         * onError(), so stop flags are respected.
         */
        @Override
        public Observable<UploadState> start() {
            return Observable.merge(Observable.create(new ObservableOnSubscribe<UploadState>() {
                @Override
                public void subscribe(ObservableEmitter<UploadState> uploadManagerObservableEmitter) throws Exception {

                    // Stored on the inner uploader, since all its steps emit through its own
                    // emitter field.
                    uploader.emitter = uploadManagerObservableEmitter;

                }
            }), createFolders(record.getFolderNames())).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends UploadState>>() {

                @Override
                public ObservableSource<? extends UploadState> apply(Throwable throwable) throws Exception {
                    return uploader.onError(throwable);
                }
            }).subscribeOn(Schedulers.computation());
        }

        @Override
        public void cancel() {
            uploader.cancel();
        }

        @Override
        public void pause() {
            uploader.pause();
        }

        /**
         * Creates the folders, then runs the uploader's digest pipeline only after that stream
         * completes. Each result's file id becomes the record's parent id, and the uploader holds
         * the same record, so the later upload targets the last id set.
         */
        private Observable<UploadState> createFolders(String[] folderNames) {

            return Observable.concat(Observable.fromArray(folderNames).flatMap(new Function<String, ObservableSource<HttpResult<FileInfo>>>() {
                @Override
                public ObservableSource<HttpResult<FileInfo>> apply(String folderName) throws Exception {
                    // Each request reads the parent id at the moment its folder name is mapped,
                    // with fixed values for the remaining arguments.
                    return requestCreateFolder(folderName, record.getParentId(), "", "0", "", "");
                }
            }).map(new Function<HttpResult<FileInfo>, UploadState>() {
                @Override
                public UploadState apply(HttpResult<FileInfo> fileInfoHttpResult) throws Exception {
                    Logger2.debug("SurBackupType", "createFolders:result--" + fileInfoHttpResult.getData().getFileId());
                    // Each created or found folder emits the uploader's current state downstream.
                    record.setParentId(fileInfoHttpResult.getData().getFileId());
                    return uploader.uploadState;
                }
            }), uploader.getEncInfo(record));
        }

        /**
         * Creates a folder from the raw response text. Success builds an HttpResult by hand; the
         * "already exists" code resolves to the existing folder; any other code throws
         * SolrozaOpenAPIException with the raw body.
         */
        private Observable<HttpResult<FileInfo>> requestCreateFolder(final String folderName, final String targetId, String desc, String orgId, String ndId, String ouId) {
            return uploader.getScalarsApi().createFolderRaw(folderName, targetId, desc, orgId, ndId, ouId).flatMap(new Function<String, ObservableSource<HttpResult<FileInfo>>>() {
                @Override
                public ObservableSource<HttpResult<FileInfo>> apply(String raw) throws Exception {

                    // org.json getters throw if code, msg, ctime, requestID or data is missing, so
                    // every reply must carry all five, even when it reports an error.
                    JSONObject jsonObject = new JSONObject(raw);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    long ctime = jsonObject.getLong("ctime");
                    String requestID = jsonObject.getString("requestID");
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    // Success is a code equal to the success integer resource in string form,
                    // while the exists case is compared with a string resource.
                    if (code.equals("" + FormatUtils.getIntRes(ResourceIds.IntegerIds.solroza_error_ok))) {
                        FileInfo bean = new Gson().fromJson(dataJson.toString(), FileInfo.class);
                        HttpResult<FileInfo> result = new HttpResult<>();
                        result.setCode(code);
                        result.setCtime(ctime);
                        result.setMsg(msg);
                        result.setRequestID(requestID);
                        result.setData(bean);
                        return Observable.just(result);
                    } else if (code.equals(FormatUtils.getStringRes(ResourceIds.StringIds.solroza_error_data_exist_code))) {
                        // the folder already exists: fetch the conflicting one instead
                        CreateFolderErrorBean bean = new Gson().fromJson(dataJson.toString(), CreateFolderErrorBean.class);
                        // The conflicting object's id is fetched, so the existing folder's info is
                        // used as the result and becomes the next parent.
                        return uploader.getApi().getTotalFile(bean.getCauseErrObj().getConflictId(), "", "").map(new CheckResultFunction<FileInfo>());
                    } else
                        throw new SolrozaOpenAPIException(raw);
                }
            });
        }

        /**
         * Replaces createNewFile for backups: it checks for the digest under the parent, with no
         * file name, then finishes as already present or registers the content through the
         * uploader's rapidUpload.
         */
        Observable<UploadState> upload(UploadRecord uploadRecord) {
            return RxUtils.toObservable(uploadRecord).flatMap(new Function<UploadRecord, ObservableSource<UploadState>>() {
                @Override
                public ObservableSource<UploadState> apply(final UploadRecord uploadRecord) throws Exception {
                    return RxUtils.toObservable(uploadRecord).flatMap(new Function<UploadRecord, ObservableSource<UploadState>>() {
                        @Override
                        public ObservableSource<UploadState> apply(UploadRecord record) throws Exception {
                            String digests = uploader.uploadState.getDigestInfo().getEnc_digest();
                            digests = TextUtils.isEmpty(digests) ? uploader.uploadState.getDigestInfo().getSrc_digest() : digests;

                            // A null name is passed, unlike createNewFile, which sends the upload
                            // name.
                            return uploader.getApi().checkFileExists(uploadRecord.getParentId(), null, digests, uploadRecord.getShareFileId(), "")
                                    .map(new CheckResultFunction<FileInfo>()).flatMap(new Function<HttpResult<FileInfo>, ObservableSource<UploadState>>() {
                                @Override
                                public ObservableSource<UploadState> apply(HttpResult<FileInfo> fileInfoHttpResult) throws Exception {
                                    FileInfo fileInfo = fileInfoHttpResult.getData();

                                    // Non-null data ends as already in the folder; null data
                                    // registers the content by digest.
                                    return fileInfo != null ? uploader.onExistInFolder() : uploader.rapidUpload(uploadRecord);
                                }
                            });
                        }
                    });
                }
            });
        }
    }
}
