/*
 * Multipart entity that reports upload progress. writeTo wraps the target stream in a counting
 * filter, so every byte the parent entity writes passes through it, and the running total goes to
 * the listener after each write.
 */
package com.jd.solroza.services.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 上传时报告已写出字节数的MultipartEntity
 */
public class CustomMultipartEntity extends MultipartEntity {

	public static interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public CustomMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A fresh counter is made on each call, so sending the entity again starts counting from
		// zero.
		super.writeTo(new CountingOutputStream(outstream));
	}

	private class CountingOutputStream extends FilterOutputStream {

		/**
		 * The count is cumulative, not per write: writes of 4096 and then 100 bytes report 4096
		 * and then 4196.
		 */
		private long transferred = 0;

		CountingOutputStream(OutputStream out) {
			super(out);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Overriding the array write avoids FilterOutputStream's byte-by-byte default.
			// Counting after out.write reports only bytes that the stream accepted.
			out.write(b, off, len);
			transferred += len;
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}
