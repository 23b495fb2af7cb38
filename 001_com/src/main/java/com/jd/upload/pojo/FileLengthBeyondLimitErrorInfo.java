/*
 * Fixed ErrorsInfo for an over-length file: code -99 and error code "10104", the same values
 * FileLengthBeyondLimitException sets.
 */
package com.jd.upload.pojo;

public class FileLengthBeyondLimitErrorInfo  extends ErrorsInfo{

	@Override
	public String getErrorCode() {
		return "10104";
	}

	@Override
	public int getCode() {	
		return -99;
	}

	@Override
	public String getMessage() {
		return "File Length Beyond Limit";
	}

}
