/*
 * Carries the result of a download request on top of HttpResult: a download flag, the bytes
 * downloaded so far, the total size, the ETag header value, an error message and a time value.
 * Each field is a plain property with a getter and setter and no checks, so unset numbers read as
 * 0 and unset strings as null.
 */
package com.obnotro.download.bean;

import com.jd.solroza.services.http.HttpResult;

/**
 * 
 * 下载请求返回值
 * 
 */
public class DownloadState extends HttpResult {

	/** 下载标记 */
	private int downloadFlag;

	public int getDownloadFlag() {
		return downloadFlag;
	}

	public void setDownloadFlag(int downloadFlag) {
		this.downloadFlag = downloadFlag;
	}

	/** 下载文件大小 **/
	private long downloadSize;

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	private String eTag;

	/** header属性eTag的getter */
	public String getETag() {
		return eTag;
	}

	/** header属性eTag的setter */
	public void setETag(String eTag) {
		this.eTag = eTag;
	}

	private long totalSize;

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	/** 错误信息 */
	private String error;

	/** 错误信息 */
	public String getError() {
		return error;
	}

	/** 错误信息 */
	public void setError(String error) {
		this.error = error;
	}

	/** 时间 */
	private long date;

	/** 时间 */
	public long getDate() {
		return date;
	}

	/** 时间 */
	public void setDate(long date) {
		this.date = date;
	}

}
