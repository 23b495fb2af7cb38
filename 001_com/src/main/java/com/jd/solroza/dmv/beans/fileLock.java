/*
 * Lock state of one file; fileId is read-only here while lockState has a setter, and they default
 * to null and 0.
 */
package com.jd.solroza.dmv.beans;

import com.jd.solroza.services.http.HttpResult;

/**
 * 文件的锁定状态：{"fileId":..,"lockState":1锁定/0未锁定}
 */
public class fileLock extends HttpResult {

	private static final long serialVersionUID = 1L;

	private String fileId;
	private int lockState;

	public String getFileId() {
		return fileId;
	}

	public int getLockState() {
		return lockState;
	}

	public void setLockState(int lockState) {
		this.lockState = lockState;
	}
}
