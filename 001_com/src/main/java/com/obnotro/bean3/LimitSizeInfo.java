/*
 * Pairs a size with a size limit as two longs that read 0 until set; nothing here compares the
 * two.
 */
package com.obnotro.bean3;

public class LimitSizeInfo extends BaseFile {
	private long fileSize;
	
	private long limitSize;

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getLimitSize() {
		return limitSize;
	}

	public void setLimitSize(long limitSize) {
		this.limitSize = limitSize;
	}
}
