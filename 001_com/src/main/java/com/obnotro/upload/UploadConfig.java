/*
 * Holds upload settings: a fixed chunk size, the pool limit, and pause and cancel streams that
 * stay null until set.
 */
package com.obnotro.upload;

import io.reactivex.Observable;

public class UploadConfig {
    /**
     * 30 × 1024 × 1024 = 31,457,280 bytes, which fits in the int product; with no setter,
     * getChunkSize always returns it.
     */
    private long BUFFER_SIZE =1024*1024*30;
    /**
     * With the default 1, UploadManager holds a single task, and a second addTask throws
     * PoolUpToTheLimitException until the first leaves the pool.
     */
    private int maxPoolSize = 1;
    private Observable<String> pauseStream;
    private Observable<String> cancelStream;

    public UploadConfig() {

    }

    public Observable<String> getCancelStream() {
        return cancelStream;
    }

    public void setCancelStream(Observable<String> cancelStream) {
        this.cancelStream = cancelStream;
    }

    public Observable<String> getPauseStream() {
        return pauseStream;
    }

    public void setPauseStream(Observable<String> pauseStream) {
        this.pauseStream = pauseStream;
    }

    public long getChunkSize(){
        return BUFFER_SIZE;
    }
    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }
}
