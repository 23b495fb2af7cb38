/*
 * Sends a file from a byte offset onward, taking the offset and the listener from a MutiFile. The
 * declared length covers only the remaining bytes, while progress is reported against the full
 * file length, starting at the skipped position.
 */
package com.obnotro.upload;

import com.obnotro.utils.Logger2;
import com.obnotro.utils.RxUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class MultipartRequestBody extends RequestBody {
    private MultipartProgressListener progressListener = null;
    private RequestBody multipartBody;
    private File file;
    /**
     * Copied once in the constructor; a later setOffset on the MutiFile does not change this body.
     */
    private long offset;

    public MultipartRequestBody(MutiFile file) {
        if (file == null) {
            throw new NullPointerException("content == null");
        }
        multipartBody=create(MediaType.parse("multipart/form-data"), file);
        this.file = file;
        this.offset=file.getOffset();
        this.progressListener = file.getProgressListener();
    }

    @Override
    public long contentLength() throws IOException {
        // Counts remaining bytes only: a 10,000-byte file with offset 4,000 declares 6,000, which
        // must match what writeTo sends.
        return file.length()-offset;
    }

    @Override
    public MediaType contentType() {
        return multipartBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = file.length();
        byte[] buffer = new byte[1024];
        FileInputStream in = new FileInputStream(file);
        Logger2.log("MutiUploadRequestBody", "the actual number of bytes skipped:" + offset);
        // skip may skip fewer bytes than asked, so progress starts from the count it returns. In
        // the example above, the first report is 4,000 of 10,000, and an offset equal to the
        // length reports done at once.
        long uploaded = in.skip(offset); //计算跳过的字节
        progressListener.onProgress(uploaded, fileLength, uploaded == fileLength);
        try {
            int read;
            while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                if (progressListener.isStopped()) {
                    throw new IOException("isStop");
                }
                uploaded += read;
                sink.write(buffer, 0, read);
                progressListener.onProgress(uploaded, fileLength, uploaded == fileLength);
            }
            sink.flush();
        } finally {
            RxUtils.closeQuietly(in);
        }
    }

    public interface MultipartProgressListener{
        void onProgress(long current, long total, boolean done);
        boolean isStopped();
    }
}
