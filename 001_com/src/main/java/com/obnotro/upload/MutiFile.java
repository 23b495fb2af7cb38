/*
 * A File that also carries a resume offset and a progress listener, which MultipartRequestBody
 * reads once when it is built. It points at the same absolute path as the wrapped file.
 */
package com.obnotro.upload;

import com.obnotro.utils.Logger2;

import java.io.File;

public class MutiFile extends File {
    private static final String TAG = "MutiFile";
    private long offset=0;
    private File file;
    private MultipartRequestBody.MultipartProgressListener progressListener;

    public MutiFile(File file, long offset, MultipartRequestBody.MultipartProgressListener progressListener) {
        super(file.getAbsolutePath());
        Logger2.log(TAG, "create offset:" + offset);
        this.file=file;
        this.offset = offset;
        this.progressListener = progressListener;
    }

    /**
     * Changes only the reference returned by getFile; the path this File itself names stays the
     * one given to the constructor.
     */
    public void setFile(File file) {
        this.file = file;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setProgressListener(MultipartRequestBody.MultipartProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public MultipartRequestBody.MultipartProgressListener getProgressListener() {
        return progressListener;
    }

    public long getOffset() {
        return offset;
    }

    public File getFile() {
        return file;
    }
}
