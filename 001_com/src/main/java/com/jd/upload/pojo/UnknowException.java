/*
 * Fallback exception for a failed upload: code 0, message "upload error", errorCode "0".
 */
package com.jd.upload.pojo;

import com.jd.solroza.services.SolrozaOpenAPIException;

public class UnknowException extends SolrozaOpenAPIException {

	public UnknowException() {
		super(0, "upload error");
		setErrorCode("0");
	}

}
