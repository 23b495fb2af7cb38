/*
 * Exception for a disallowed file type, carrying code -100 and errorCode "10103".
 */
package com.jd.upload.pojo;

import com.jd.solroza.services.SolrozaOpenAPIException;

public class FileTypeBeyondLimitException extends SolrozaOpenAPIException {

	public FileTypeBeyondLimitException() {
		super(-100, "File SearchType Beyond Limit");
		setErrorCode("10103");
	}

}
