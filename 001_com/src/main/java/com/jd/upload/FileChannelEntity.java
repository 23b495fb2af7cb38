/*
 * Streams a file into an HTTP output stream from a byte offset, so an upload can resume where it
 * stopped. It reports percent progress to a callback and can be cancelled. writeTo skips the first
 * position bytes and copies the rest in 4 KB chunks, reporting progress about every 5% of
 * enc_size. getContentLength advertises enc_size minus position. setIsCancel stops the copy before
 * the next chunk, and writeTo then throws after closing both streams.
 */
package com.jd.upload;

import com.jd.upload.interf.UCallBack;
import com.jd.util.LogSolroZa;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

class FileChannelEntity extends FileEntity {
	private long position;
	private UCallBack callBack;
	private String storagekey;
	/**
	 * This is the total used as the 100% mark for progress and for the content length. Only the
	 * second constructor sets it; the first leaves it at 0.
	 */
	private long enc_size;
	/**
	 * Number of 5% steps already reported. A new report is sent only when 20*count/enc_size
	 * exceeds it.
	 */
	private int i = 0;
	public FileChannelEntity(File file, Long position, UCallBack callBack) {
		super(file, "multipart/form-data");
		this.position = position;
		this.callBack = callBack;
	}
	public FileChannelEntity(File file, Long position, UCallBack callBack,String storagekey,long enc_size) {
		super(file, "application/octet-stream");
		this.position = position;
		this.storagekey = storagekey;
		this.callBack = callBack;
		this.enc_size = enc_size;
	}
	public void writeTo(final OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        InputStream instream = null;
        try {
        	instream = new FileInputStream(this.file);
        	long contentLength;
        	contentLength = position;
            if (0L != contentLength) {
                // The skip may move fewer bytes than asked, so the actual count becomes the
                // starting byte count and the first progress value. For example, skipping 50000
                // bytes of an enc_size of 200000 reports 25.
                long bytesSkipped = instream.skip(contentLength);
                LogSolroZa.e("FileChannelEntity", "the actual number of bytes skipped:" + bytesSkipped);
                contentLength = bytesSkipped;
                callBack.progress(100*contentLength/enc_size);
            }

            byte[] buffer = new byte[4096];
            int l;
            long count = contentLength;
            while ((l = instream.read(buffer)) > 0) {
            	// Cancellation is checked before each chunk is written, so at most the chunk
            	// already read is dropped.
            	if(isCancel){
            		break;
            	}
                outstream.write(buffer, 0, l);
                count += l;
                // Example with enc_size 100000: after one 4096-byte chunk, 20*4096/100000 is 0, so
                // nothing is reported. After two chunks, 8192 gives 1 > 0, so progress 8 is sent
                // and i becomes 1. Because i rises by only one per chunk, a chunk that crosses
                // several steps is caught up on later chunks.
                if((20*count/enc_size)>i ){
                	LogSolroZa.e("FileChannelEntity","pro:"+(100*count/enc_size));
                	i ++;
                	callBack.progress(100*count/enc_size);
                }
            }
        } catch (Exception e) {
			e.printStackTrace();
			// Only IOExceptions propagate. Other exceptions are printed, and the method finishes
			// normally after cleanup.
			if (e instanceof IOException) {
				throw (IOException) e;
			}
		}finally{
			if(instream!=null){
				instream.close();
			}
			// Both streams are closed even on failure or cancel. The cancel exception is raised
			// only after closing, so it never leaves them open.
			outstream.close();
			if(isCancel){
            	throw new RuntimeException("Stub!");
            }
		}
    }
	/**
	 * The copy loop reads this before each chunk, and setIsCancel changes it.
	 */
	private boolean isCancel = false;
	
	public boolean isCancel() {
		return isCancel;
	}
	public void setIsCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}
	@Override
	public long getContentLength() {
		return enc_size-position;
	}
}
