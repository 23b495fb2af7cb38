/*
 * Fixed ErrorsInfo for a locked file, returning code -101 and error code "10101", like
 * FileLockException.
 */
package com.jd.upload.pojo;

public class FileLockErrorInfo extends ErrorsInfo {

	@Override
	public String getErrorCode() {
		return "10101";
	}

	@Override
	public int getCode() {
		return -101;
	}

	@Override
	public String getMessage() {
		return "file is lock";
	}

}
