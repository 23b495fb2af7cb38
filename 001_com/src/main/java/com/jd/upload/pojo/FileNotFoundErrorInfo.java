/*
 * Fixed ErrorsInfo for a missing file with code -102, mirroring the values FileNotFoundException
 * sets.
 */
package com.jd.upload.pojo;

public class FileNotFoundErrorInfo extends ErrorsInfo {

	@Override
	public String getErrorCode() {
		return "";
	}

	@Override
	public int getCode() {
		return -102;
	}

	@Override
	public String getMessage() {
		return "file not found";
	}

}
