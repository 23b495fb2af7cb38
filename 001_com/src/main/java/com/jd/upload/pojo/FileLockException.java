/*
 * Exception for a locked file, set to code -101 and errorCode "10101".
 */
package com.jd.upload.pojo;

import com.jd.solroza.services.SolrozaOpenAPIException;

public class FileLockException extends SolrozaOpenAPIException {

	public FileLockException() {
		super(-101, "file is lock");
		setErrorCode("10101");
	}

}
