package com.obnotro.upload;

import io.reactivex.n;

public class UploadConfig {
    private long BUFFER_SIZE =1024*1024*30;
    private int maxPoolSize = 1;
    private n<String> pauseStream;
    private n<String> cancelStream;

    public UploadConfig() {

    }

    public n<String> getCancelStream() {
        return cancelStream;
    }

    public void setCancelStream(n<String> cancelStream) {
        this.cancelStream = cancelStream;
    }

    public n<String> getPauseStream() {
        return pauseStream;
    }

    public void setPauseStream(n<String> pauseStream) {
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
