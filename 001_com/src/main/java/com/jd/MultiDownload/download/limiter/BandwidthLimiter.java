/*
 * Throttles a reader to maxRate bytes per one-second window: callers report each chunk read and
 * are blocked until the window allows more.
 */
package com.jd.MultiDownload.download.limiter;

/**
 * 下载限速：每秒最多maxRate字节
 */
public class BandwidthLimiter {

	private final long maxRate;
	private boolean isLimiter = true;
	private long windowStart = System.currentTimeMillis();
	private long bytesInWindow = 0;

	public BandwidthLimiter(int maxRate) {
		this.maxRate = maxRate;
	}

	public void setIsLimiter(boolean isLimiter) {
		this.isLimiter = isLimiter;
	}

	/** 已读取len字节；超过速率时等待到下一秒 */
	public synchronized void limitNextBytes(int len) {
		if (!isLimiter) {
			return;
		}
		if (System.currentTimeMillis() - windowStart >= 1000) {
			windowStart = System.currentTimeMillis();
			bytesInWindow = 0;
		}
		bytesInWindow += len;
		// Example with maxRate 1000: 1200 bytes at 500 ms into the window wait 500 ms, then a new
		// window starts holding the 200-byte excess.
		while (bytesInWindow >= maxRate) {
			long wait = windowStart + 1000 - System.currentTimeMillis();
			if (wait > 0) {
				try {
					wait(wait);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
				continue;
			}
			windowStart = System.currentTimeMillis();
			bytesInWindow -= maxRate;
		}
	}
}
