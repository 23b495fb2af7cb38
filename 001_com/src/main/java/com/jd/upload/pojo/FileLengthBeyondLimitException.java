/*
 * Exception for an over-length file, carrying code -99 and errorCode "10104", matching
 * FileLengthBeyondLimitErrorInfo.
 */
package com.jd.upload.pojo;

import com.jd.solroza.services.SolrozaOpenAPIException;

public class FileLengthBeyondLimitException extends SolrozaOpenAPIException{

	public FileLengthBeyondLimitException() {
		super(-99, "File Length Beyond Limit");
		setErrorCode("10104");
	}

}
