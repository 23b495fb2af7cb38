/*
 * Wraps a stream so every byte read is reported to a BandwidthLimiter after the read, blocking the
 * caller while the rate is exceeded.
 */
package com.jd.MultiDownload.download.limiter;

import java.io.IOException;
import java.io.InputStream;

/**
 * 按BandwidthLimiter限速读取
 */
public class DownloadLimiterInputStream extends InputStream {

	private InputStream in;
	private BandwidthLimiter limiter;

	public DownloadLimiterInputStream(InputStream in, BandwidthLimiter limiter) {
		this.in = in;
		this.limiter = limiter;
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		if (b != -1) {
			limiter.limitNextBytes(1);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		// End of stream (-1) and empty reads are not charged.
		if (n > 0) {
			limiter.limitNextBytes(n);
		}
		return n;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
