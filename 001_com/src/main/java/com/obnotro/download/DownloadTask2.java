/*
 * Downloads a record's file over HTTP with Retrofit and RxJava, reporting progress as a stream of
 * the record's DownloadState whose download flag marks each stage. OtherDownloadTask streams a
 * plain GET response straight into the save file. SurDownloadTask first compares the saved file
 * with the record's SHA-1 digest, then resumes a ranged download into a temp file and, once it is
 * complete, decrypts it into the save file. Both tasks keep the live emitter and the paused and
 * cancelled flags as fields, so pause() and cancel() stop the read loop at its next buffer and
 * push a state into the running stream.
 */
package com.obnotro.download;

import android.text.TextUtils;


import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jd.util.EccHelper;
import com.obnotro.api.DownloadApi;
import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.download.bean.DownloadState;
import com.obnotro.exception.ContentRangeException;
import com.obnotro.exception.FileOffset416Exception;
import com.obnotro.exception.ServerFileChangeException;
import com.obnotro.utils.DigestUtils;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.Logger2;
import com.obnotro.utils.RxUtils;
import com.obnotro.utils.converter.ConverterFactoryProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Download tasks for encrypted sur files and for other files.
 */

public abstract class DownloadTask2 {
    /**
     * Supplies the URL, paths, names, digest and keys, and owns the DownloadState that the tasks
     * mutate and emit again and again.
     */
    protected DownloadRecord record;

    protected TaskPoolConfig config;
    protected DownloadApi api;
    protected OkHttpClient client;

    /**
     * Private, so only the nested task classes can build it. config must be assigned before the
     * Retrofit builder runs, because getBaseUrl reads it.
     */
    private DownloadTask2(DownloadRecord record, TaskPoolConfig taskPoolConfig, OkHttpClient client) {
        this.record = record;
        this.config = taskPoolConfig;

        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(ConverterFactoryProvider.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(getBaseUrl())
                .build();
        api = retrofit.create(DownloadApi.class);
        this.client = client;
    }

    private String getBaseUrl() {
        // blockingFirst blocks the constructing thread until the config's source yields its first
        // value. An empty source makes it throw instead.
        return (String) config.getStringSource().blockingFirst();
    }

    public abstract void prepare();

    /**
     * In both tasks the network work begins only when the returned stream is subscribed, not when
     * start() is called.
     */
    public abstract Observable<DownloadState> start();

    public abstract void cancel();

    public abstract void pause();

    //--------------------------
    static class OtherDownloadTask extends DownloadTask2 {

        /**
         * The response bytes go straight into saveFile. tempFile is never written here; it is only
         * deleted, once before the request and once after a complete copy.
         */
        File saveFile;
        File tempFile;

        /**
         * Set when saveResponse is subscribed, so cancel and pause can push a state into the
         * running copy. It stays null until then, and the null checks skip the push.
         */
        private ObservableEmitter<DownloadState> emitter;

        DownloadState state = null;
        /**
         * Set by pause or cancel, possibly from another thread, and checked after each read, so
         * the copy loop stops at the next buffer.
         */
        boolean paused = false;
        boolean cancelled = false;

        public OtherDownloadTask(DownloadRecord record, TaskPoolConfig taskPoolConfig, OkHttpClient client) {
            super(record, taskPoolConfig, client);
        }

        @Override
        public void prepare() {
        }

        @Override
        public Observable<DownloadState> start() {
            // The record's state object is mutated in place, so every item a subscriber receives
            // is this same instance.
            state = record.getDownloadState();
            saveFile = new File(record.getSavePath(), record.getSaveName());
            tempFile = new File(record.getTempPath(), record.getTempName());

            // Creates missing parent directories so opening the FileOutputStream on a fresh path
            // does not fail.
            tempFile.getParentFile().mkdirs();
            saveFile.getParentFile().mkdirs();

            // Calling download() inside flatMap delays the temp delete and the request until
            // subscription, and subscribeOn runs them on the io scheduler.
            return Observable.just(state)
                    .flatMap(new Function<DownloadState, ObservableSource<DownloadState>>() {
                        @Override
                        public ObservableSource<DownloadState> apply(DownloadState downloadState) throws Exception {
                            return download();
                        }
                    })
                    .subscribeOn(Schedulers.io());
        }

        private ObservableSource<DownloadState> download() {
            // Clears leftovers from an earlier attempt. This task sends no Range header, so it
            // always restarts from byte zero.
            if (tempFile.exists() || tempFile.length() > 0) {
                tempFile.delete();
            }


            // Failures from the request or from saveResponse go through RxUtils.retryOnError(3).
            // Whatever still fails becomes the shared state with flag 9996 and the message, so
            // subscribers get an item rather than an error. LATEST backpressure keeps only the
            // newest state when the consumer lags.
            return api.downloadFile(record.getUrl())
                    .flatMap(new Function<Response<ResponseBody>, ObservableSource<DownloadState>>() {
                        @Override
                        public ObservableSource<DownloadState> apply(Response<ResponseBody> response) throws Exception {
                            return saveResponse(response);
                        }
                    })

                    .toFlowable(BackpressureStrategy.LATEST)
                    .compose(RxUtils.retryOnError(3))
                    .onErrorReturn(new Function<Throwable, DownloadState>() {
                        @Override
                        public DownloadState apply(Throwable e) throws Exception {

                            Logger2.error("OtherDownloadType", "http throwable", e);
                            // error
                            state.setDownloadFlag(9996);
                            state.setError(e.getMessage());

                            return state;
                        }
                    })
                    .toObservable();
        }

        private Observable<DownloadState> saveResponse(Response<ResponseBody> response) {

            return Observable.create(new ObservableOnSubscribe<DownloadState>() {
                @Override
                public void subscribe(ObservableEmitter<DownloadState> emitter) throws Exception {
                    OtherDownloadTask.this.emitter = emitter;
                    OutputStream outputStream = null;
                    InputStream inputStream = null;
                    try {
                        long save = 0;

                        int code = response.code();
                        // Any status other than 200 becomes a SolrozaOpenAPIException carrying the
                        // code and the error body text. The catch below reports it through
                        // onError.
                        if (code != 200) {
                            String errMsg = response.errorBody().string();
                            throw new SolrozaOpenAPIException("" + code, errMsg);
                        }

                        long flen = 0;
                        // Long.parseLong throws when Content-Range is absent or is not a bare
                        // number. The exception is printed and flen stays 0, so the body's
                        // contentLength is used, which OkHttp reports as -1 when the length is
                        // unknown.
                        try {
                            flen = Long.parseLong(response.headers().get("Content-Range"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (flen == 0 || flen == -1) {
                            flen = response.body().contentLength();
                        }


                        byte[] buff = new byte[1024];

                        // dp counts the bytes written so far; ds is the value of dp at the last
                        // progress emit.
                        long dp = save;
                        long ds = dp;

                        state.setTotalSize(flen);

                        outputStream = new FileOutputStream(saveFile);
                        inputStream = response.body().byteStream();

                        // downloading
                        state.setDownloadFlag(9992);
                        emitter.onNext(state);

                        while (true) {
                            int rc = inputStream.read(buff, 0, buff.length);
                            if (rc == -1) {
                                break;
                            }
                            if (isStopped()) {
                                break;
                            }
                            dp += rc;
                            outputStream.write(buff, 0, rc);
                            state.setDownloadSize(dp);
                            // report progress after more than 10% new data
                            if ((dp - ds) * 100 / flen > 10) {
                                emitter.onNext(state);
                                ds = dp;
                            }
                        }
                        // When both flags are set, cancelled is checked first and wins.
                        if (isStopped()) {
                            if (cancelled) {
                                state.setDownloadFlag(9999);
                            } else if (paused) {
                                state.setDownloadFlag(9993);
                            }
                        } else {
                            // Only a read that reached end of stream gets here. The final size and
                            // modified time are taken from the file on disk, not from the header.
                            outputStream.flush();

                            //临时文件delete
                            tempFile.delete();
                            Logger2.debug("OtherDownloadType", "deleted");
                            state.setTotalSize(saveFile.length());
                            state.setDate(saveFile.lastModified());
                            // finished
                            state.setDownloadFlag(9998);
                        }


                        // Emits the final state once the loop ends, whether the file finished or
                        // was stopped, then completes the stream.
                        emitter.onNext(state);
                        emitter.onComplete();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger2.error("OtherDownloadType", "saveSurFile Exception", e);
                        emitter.onError(e);
                    } finally {
                        // Runs on every path, including after onError, so both streams are always
                        // closed.
                        RxUtils.closeQuietly(outputStream);
                        RxUtils.closeQuietly(inputStream);
                    }
                }
            });
        }

        private boolean isStopped() {
            return (paused || cancelled);
        }

        @Override
        public void cancel() {
            // The flag is set before the files are deleted, so the read loop stops at its next
            // check. Both files are removed, so a later start begins again from zero.
            this.cancelled = true;
            saveFile.delete();
            tempFile.delete();
            state.setDownloadFlag(9999);
            if (emitter != null) {
                emitter.onNext(state);
            }
        }

        @Override
        public void pause() {
            // Unlike SurDownloadTask, pause here deletes both files, so resuming means a full
            // download from byte zero.
            this.paused = true;
            saveFile.delete();
            tempFile.delete();
            state.setDownloadFlag(9993);
            if (emitter != null) {
                emitter.onNext(state);
            }
        }
    }


    //--------------------------
    static class SurDownloadTask extends DownloadTask2 {

        /**
         * tempFile collects the ranged response bytes across attempts; saveFile receives the
         * decrypted, or copied, result.
         */
        File saveFile;
        File tempFile;

        /**
         * Replaced by each create stage (start, saveResponse, decryptFile), so pause and cancel
         * signal whichever stage subscribed most recently.
         */
        private ObservableEmitter<DownloadState> emitter;

        boolean paused = false;
        boolean cancelled = false;
        DownloadState state = null;

        public SurDownloadTask(DownloadRecord record, TaskPoolConfig taskPoolConfig, OkHttpClient client) {
            super(record, taskPoolConfig, client);
        }

        @Override
        public void prepare() {
            Logger2.debug("SurDownloadType", "prepareDownload");
            state = record.getDownloadState();
            saveFile = new File(record.getSavePath(), record.getSaveName());
            tempFile = new File(record.getTempPath(), record.getTempName());

            tempFile.getParentFile().mkdirs();
            saveFile.getParentFile().mkdirs();

            paused = false;
            cancelled = false;
        }


        /**
         * Emits 9991, then hashes the save file. It either reports the file as finished or runs
         * the ranged download followed by decryption. Errors left after RxUtils.retryOnError
         * become a 9996 state.
         */
        @Override
        public Observable<DownloadState> start() {
            Logger2.debug("SurDownloadType", "startDownload");
            // check the saved file against the digest and download only if it doesn't match
            return Observable.create(new ObservableOnSubscribe<DownloadState>() {
                @Override
                public void subscribe(ObservableEmitter<DownloadState> emitter) throws Exception {
                    SurDownloadTask.this.emitter = emitter;
                    // start
                    state.setDownloadFlag(9991);
                    emitter.onNext(state);
                }
            }).flatMap(new Function<DownloadState, ObservableSource<Integer>>() {
                @Override
                public ObservableSource<Integer> apply(DownloadState downloadState) throws Exception {
                    return checkDigest(downloadState);
                }

                public ObservableSource<Integer> checkDigest(DownloadState downloadState) throws Exception {
                    //验证digest
                    return checkCache(record.getDigest());
                }
            }).flatMap(new Function<Integer, ObservableSource<DownloadState>>() {
                @Override
                public ObservableSource<DownloadState> apply(Integer integer) throws Exception {
                    return handleCheckResult(integer);
                }

                public ObservableSource<DownloadState> handleCheckResult(Integer aBoolean) throws Exception {
                    // Maps checkCache's result: 12 reports the file already on disk as finished
                    // without any request, and 13 starts the ranged download.
                    switch (aBoolean) {
                        case 12://verified
                            return Observable.create(new ObservableOnSubscribe<DownloadState>() {
                                @Override
                                public void subscribe(ObservableEmitter<DownloadState> emitter) throws Exception {
                                    // Size and date come from the existing save file, because
                                    // nothing is downloaded on this path.
                                    state.setTotalSize(saveFile.length());
                                    state.setDate(saveFile.lastModified());
                                    state.setDownloadFlag(9998);
                                    emitter.onNext(state);
                                }
                            });
                        case 13:// no digest or digest mismatch
                            return downloadObservable();
                    }
                    return null;
                }


            }).toFlowable(BackpressureStrategy.LATEST)

                    .compose(RxUtils.retryOnError(3))

                    .onErrorReturn(new Function<Throwable, DownloadState>() {
                        @Override
                        public DownloadState apply(Throwable e) throws Exception {
                            Logger2.error("SurDownloadType", "http throwable", e);
                            // error
                            state.setDownloadFlag(9996);
                            state.setError(RxUtils.getErrorMessage(e));
                            return state;
                        }
                    })

                    .toObservable()
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Builds a Range request that resumes from the partial temp file.
         */
        private ObservableSource<DownloadState> downloadObservable() {
            Logger2.debug("SurDownloadType", "downloadObservable");


            // resume from one byte before the end of the partial temp file
            long len = 0;
            // Example: a 500-byte temp file gives len 499 and the header "bytes=499-", so the last
            // stored byte is sent again and overwritten at the offset taken from Content-Range. A
            // missing or empty temp file gives "bytes=0-".
            if (tempFile.isFile() && tempFile.length() > 0) {
                len = tempFile.length() - 1;
            }
            // The offset is stored in the shared state before the request, so a 416 response can
            // report it in its exception.
            record.getDownloadState().setDownloadSize(len);
            String rangeHeader = "bytes=" + record.getDownloadState().getDownloadSize() + "-";
            return api.downloadFileRange(rangeHeader, record.getUrl())
                    .flatMap(new Function<Response<ResponseBody>, ObservableSource<DownloadState>>() {
                        @Override
                        public ObservableSource<DownloadState> apply(Response<ResponseBody> response) throws Exception {
                            return saveResponse(response);
                        }
                    });
        }

        /**
         * @return 12 if the saved file matches the digest, otherwise 13
         */
        private Observable<Integer> checkCache(String storageKey) {
            // Emits 13 for an empty digest. Otherwise it emits 12 only when the SHA-1 of saveFile
            // equals the digest, compared case-insensitively. A hashing failure, such as a missing
            // save file, becomes 13 through onErrorReturnItem, so it simply leads to a download.
            return Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                    Logger2.debug("SurDownloadType", "checkCache");

                    if (TextUtils.isEmpty(storageKey)) {
                        Logger2.debug("SurDownloadType", "digest is empty");
                        e.onNext(13);
                    } else {
                        String digest = DigestUtils.sha1(saveFile);
                        Logger2.debug("SurDownloadType", "sha1:" + digest);
                        Logger2.debug("SurDownloadType", "digest:" + storageKey);
                        if (storageKey.toLowerCase().equals(digest.toLowerCase())) {
                            //验证成功
                            e.onNext(12);
                        } else {
                            e.onNext(13);
                        }
                    }
                    e.onComplete();
                }
            }).onErrorReturnItem(13).doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            });

        }


        private Observable<DownloadState> saveResponse(Response<ResponseBody> response) {
            Logger2.debug("SurDownloadType", "saveSurFile");

            return Observable.create(new ObservableOnSubscribe<DownloadState>() {
                @Override
                public void subscribe(ObservableEmitter<DownloadState> emitter) throws Exception {
                    SurDownloadTask.this.emitter = emitter;
                    RandomAccessFile outputStream = null;
                    InputStream inputStream = null;
                    try {
                        long saved = 0;
                        long flen = 0;
                        String etag = null;
                        String keyStr = null;
                        // 根据Http状态设置错误信息
                        int code = response.code();
                        // 416 means the requested range cannot be served. The temp file is deleted
                        // so that any later downloadObservable call asks for "bytes=0-".
                        if (code == 416) {
                            // 416: 删除临时文件
                            if (tempFile != null) {
                                tempFile.delete();
                            }
                            throw new FileOffset416Exception("" + state.getDownloadSize());
                        } else if (code == FormatUtils.getIntRes(ResourceIds.IntegerIds.network_unavailable)) {
                            throw new SolrozaOpenAPIException("" + FormatUtils.getIntRes(ResourceIds.IntegerIds.network_unavailable),
                                    FormatUtils.getStringRes(ResourceIds.StringIds.network_unavailable));

                        } else if (code == 200 || code == 206) {
                            // A JSON body on a 200 or 206 response holds a server error rather
                            // than file data, so it is turned into an exception before any bytes
                            // are written.
                            checkJsonError(response);
                            // get Enc AES key
                            keyStr = response.headers().get("ENC-KEY");
                            if (!TextUtils.isEmpty(keyStr)) {
                                keyStr = keyStr;
                            } else {
                                keyStr = "";
                            }
                            record.setEncStorageKey(keyStr);

                            // 根据Content-Range获取文件总长度
                            String dlHeader = response.headers().get("Content-Range");
                            // Example: "bytes 100-999/1000" becomes "100-999/1000", then
                            // "100/999/1000", and splits into saved 100, clen 999 and flen 1000.
                            dlHeader = dlHeader.replace("bytes ", "").replace("-", "/");
                            String[] splits = dlHeader.split("/");
                            if (splits.length == 3) {
                                // response 中获取ETag
                                etag = response.headers().get("ETag");
                                // An ETag is required. Without one the storage key is cleared and
                                // the attempt fails.
                                if (!TextUtils.isEmpty(etag)) {
                                    // set ETag
                                    record.setStorageKey(etag);
                                } else {
                                    record.setStorageKey("");
                                    throw new Exception("Response header(ETag) is empty");
                                }
                                saved = Long.parseLong(splits[0]);
                                long clen = Long.parseLong(splits[1]);
                                flen = Long.parseLong(splits[2]);

                                // 若ETag改变，提示错误
                                if (saved != 0) {
                                    if (!TextUtils.isEmpty(state.getETag()) && !etag.equals(state.getETag())) {
                                        throw new ServerFileChangeException(etag);
                                    }
                                }
                                byte[] buff = new byte[1024];
                                long ds = saved;

                                state.setTotalSize(flen);
                                state.setETag(etag);

                                // Mode "rw" opens or creates the file without truncating it, so
                                // earlier bytes stay. The seek places the new data at the start
                                // offset the server reported.
                                outputStream = new RandomAccessFile(tempFile, "rw");

                                inputStream = response.body().byteStream();

                                outputStream.seek(saved);

                                // 下载进度(start)
                                state.setDownloadFlag(9992);
                                emitter.onNext(state);

                                while (true) {
                                    int rc = inputStream.read(buff, 0, buff.length);
                                    if (rc == -1) {
                                        // 下载完成
                                        break;
                                    }
                                    // 下载中断（暂停，删除）
                                    if (isStopped()) {
                                        break;
                                    }
                                    saved += rc;
                                    outputStream.write(buff, 0, rc);
                                    state.setDownloadSize(saved);

                                    // 下载进度(doing)
                                    if ((saved - ds) * 100 / flen > 10) {
                                        emitter.onNext(state);
                                        ds = saved;
                                    }
                                }

                                // 下载进度(complete)
                                if (isStopped()) {
                                    if (cancelled) {
                                        state.setDownloadFlag(9999);
                                    } else if (paused) {
                                        state.setDownloadFlag(9993);
                                    }
                                } else {//加密文件下载完成
                                    // 9995 marks the encrypted download as complete. The flatMap
                                    // below reacts to it by starting decryption, so this stage
                                    // does not report the file as finished.
                                    state.setDownloadFlag(9995);
                                }
                                emitter.onNext(state);
                            } else {
                                if (tempFile.length() == 0) {
                                    throw new ContentRangeException(dlHeader);
                                }
                                if (Long.parseLong(splits[1]) != tempFile.length()) {//文件发生改变
                                    throw new ContentRangeException(dlHeader);
                                }
                            }

                        } else {
                            // 其他错误
                            String errMsg = response.errorBody().source().readUtf8();
                            SolrozaOpenAPIException solrozaOpenAPIException = null;
                            try {
                                Gson gson = new Gson();
                                solrozaOpenAPIException = gson.fromJson(errMsg, SolrozaOpenAPIException.class);
                            } catch (Exception e) {
                                // not a JSON error body
                            }
                            if (solrozaOpenAPIException == null) {
                                throw new Exception(errMsg);
                            }
                            throw solrozaOpenAPIException;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger2.error("SurDownloadType", "saveSurFile Exception", e);
                        emitter.onError(e);
                    } finally {
                        RxUtils.closeQuietly(outputStream);
                        RxUtils.closeQuietly(inputStream);

                    }
                }
            })//end create
                    .flatMap(new Function<DownloadState, ObservableSource<DownloadState>>() {
                        @Override
                        public ObservableSource<DownloadState> apply(DownloadState downloadState) throws Exception {
                            return decryptIfDownloaded(downloadState);
                        }

                        // Only the 9995 item starts decryption. Start, progress and stop states
                        // pass through unchanged, so subscribers see the download progress
                        // followed by the decryption states.
                        public ObservableSource<DownloadState> decryptIfDownloaded(DownloadState state) throws Exception {
                            //进行解密
                            if (state.getDownloadFlag() == 9995) {
                                return decryptFile(record.getEncStorageKey());

                            } else {
                                return Observable.just(state);
                            }
                        }
                    });
        }

        private void checkJsonError(Response<ResponseBody> response) throws SolrozaOpenAPIException {
            //这里有可能是JSON错误
            if (response.body().contentType().toString().contains("application/json")) {
                Gson gson = new Gson();
                try {
                    SolrozaOpenAPIException solrozaOpenAPIException = gson.fromJson(response.body().source().readUtf8(), SolrozaOpenAPIException.class);
                    throw solrozaOpenAPIException;
                } catch (JsonParseException ignore) {
                    ignore.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Writes the final save file from the downloaded temp file, decrypting it when a key was
         * sent.
         */
        private Observable<DownloadState> decryptFile(String encStorageKey) {
            Logger2.debug("SurDownloadType", "decryptSurFile");
            return Observable.create(new ObservableOnSubscribe<DownloadState>() {
                @Override
                public void subscribe(ObservableEmitter<DownloadState> emitter) throws Exception {
                    SurDownloadTask.this.emitter = emitter;
                    InputStream in = null;
                    FileOutputStream fos = null;
                    try {
                        byte[] buff = new byte[8192];
                        // decrypting
                        state.setDownloadFlag(9997);

                        // 1.使用AES解密文件
                        if (TextUtils.isEmpty(encStorageKey)) {
                            in = new FileInputStream(tempFile);
                        } else {
                            // The record's private key unwraps the AES key through EccHelper. The
                            // bare "AES" transformation leaves the mode and padding to the
                            // provider's defaults, so the temp file must match them.
                            String privateKey = record.getCachePrivateKey();
                            String encryptedKey = record.getEncStorageKey();
                            // 2.使用privateKey解密获得AES key
                            EccHelper eccHelper = EccHelper.getInstance(privateKey);
                            byte[] aesKeyBytes = eccHelper.decrypt2(privateKey, encryptedKey.getBytes());

                            Logger2.debug("SurDownloadType", "decryptSurFile");
                            SecretKeySpec aesKeySpec = new SecretKeySpec(aesKeyBytes, "AES");
                            Cipher cipher = Cipher.getInstance("AES");
                            cipher.init(Cipher.DECRYPT_MODE, aesKeySpec);

                            Logger2.debug("download size", "downloadFile:" + tempFile.getName() + "--size:" + tempFile.length());
                            in = new CipherInputStream(new FileInputStream(tempFile), cipher);
                        }

                        // 3.解密并输出文件
                        saveFile.delete();
                        saveFile.createNewFile();
                        fos = new FileOutputStream(saveFile);
                        while (true) {
                            int rc = in.read(buff, 0, buff.length);
                            if (rc == -1 || isStopped()) {
                                break;
                            }

                            // Checked for every buffer, because cancel and pause delete saveFile.
                            // A missing file while not stopped is an error; when stopped, the loop
                            // just ends.
                            if (saveFile.isFile() && saveFile.exists()) {
                                fos.write(buff, 0, rc);
                            } else if (!isStopped()) {
                                throw new Exception("saveFile is deleted!!!");
                            } else {
                                break;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onError(e);
                        // Returning here skips the final state, and the temp file is kept. The
                        // error travels to the retry and onErrorReturn steps in start.
                        return;
                    } finally {
                        RxUtils.closeQuietly(in);
                        RxUtils.closeQuietly(fos);
                    }

                    // Only a complete copy deletes the encrypted temp file and reports 9998 with
                    // the decrypted size and date.
                    if (!isStopped()) {
                        tempFile.delete();
                        Logger2.debug("SurDownloadType", "deleted");
                        state.setTotalSize(saveFile.length());
                        state.setDate(saveFile.lastModified());
                        state.setDownloadFlag(9998);
                    } else {
                        if (cancelled) {
                            state.setDownloadFlag(9999);
                        } else if (paused) {
                            state.setDownloadFlag(9993);
                        }
                    }
                    emitter.onNext(state);
                    emitter.onComplete();
                }
            })
                    .flatMap(new Function<DownloadState, ObservableSource<DownloadState>>() {
                        // An identity step; items pass through unchanged.
                        @Override
                        public ObservableSource<DownloadState> apply(DownloadState downloadState) throws Exception {
                            return passThrough(downloadState);
                        }

                        public ObservableSource<DownloadState> passThrough(DownloadState state) throws Exception {

                            return Observable.just(state);
                        }
                    })
                    .doOnDispose(new Action() {
                        @Override
                        public void run() throws Exception {
                            Logger2.info("SurDownloadType", "onDispose:" + record.getFileName());
                        }
                    });

        }

        private boolean isStopped() {
            return (paused || cancelled);
        }

        @Override
        public void cancel() {
            // Deletes both files, so the next start has to download the file again from byte zero.
            this.cancelled = true;
            saveFile.delete();
            tempFile.delete();
            state.setDownloadFlag(9999);
            if (emitter != null) {
                emitter.onNext(state);
            }
        }

        @Override
        public void pause() {
            // Keeps tempFile, so a later start resumes from its length through downloadObservable.
            // Only the save file, which could hold partial output, is removed.
            this.paused = true;
            saveFile.delete();
            state.setDownloadFlag(9993);
            if (emitter != null) {
                emitter.onNext(state);
            }
        }
    }

}
