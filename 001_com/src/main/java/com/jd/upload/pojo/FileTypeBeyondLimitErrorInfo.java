/*
 * Fixed ErrorsInfo for a disallowed file type: code -100 and error code "10103", the same values
 * FileTypeBeyondLimitException uses.
 */
package com.jd.upload.pojo;

public class FileTypeBeyondLimitErrorInfo extends ErrorsInfo{

	@Override
	public String getErrorCode() {
		return "10103";
	}

	@Override
	public int getCode() {
		return -100;
	}

	@Override
	public String getMessage() {
		return "File SearchType Beyond Limit";
	}

}
