/*
 * Sends a whole file as an OkHttp request body, reports progress after each written chunk and lets
 * the listener abort the write. Length and content type come from a plain file body made by
 * RequestBody.create; writeTo copies the bytes itself so it can report and stop.
 */
package com.obnotro.upload;

import com.obnotro.utils.RxUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class FileRequestBody extends RequestBody {
    /**
     * writeTo calls this on every chunk without a null check, so it must be non-null.
     */
    private FileProgressListener progressListener = null;
    private RequestBody requestBody;
    private File file;

    public FileRequestBody(File file,MediaType mediaType,FileProgressListener progressListener) {
        if (file == null) {
            throw new NullPointerException("content == null");
        }
        requestBody=create(mediaType, file);
        this.file = file;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = file.length();
        long uploaded = 0;
        byte[] buffer = new byte[1024];
        FileInputStream in = new FileInputStream(file);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked before each chunk is written; the IOException aborts the request, and
                // the finally block still closes the stream.
                if(progressListener.isStopped()){
                    throw new IOException("isStop");
                }
                uploaded += read;
                sink.write(buffer, 0, read);
                // done is true only when the running total equals the length read at the start:
                // with 1024-byte reads, a 2,500-byte file reports 1024, 2048, then 2500 with done
                // true.
                progressListener.onProgress(uploaded, fileLength, uploaded == fileLength);
            }
            sink.flush();
        } finally {
            RxUtils.closeQuietly(in);
        }
    }

    public interface FileProgressListener{
        void onProgress(long current, long total, boolean done);
        boolean isStopped();
    }
}
