/*
 * Abstract connection settings: subclasses supply the host name and port, and the thread count
 * defaults to 1 until it is changed.
 */
package com.jd.solroza.services.http;

/**
 * 请求的服务器地址、端口和并发线程数
 */
public abstract class HttpConfig {

	private int threadCount = 1;

	public abstract String getHostName();

	public abstract int getHostPort();

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}
}
