/*
 * Exception for a cancelled upload, built with code 0 and message "Cancel".
 */
package com.jd.upload.pojo;

import com.jd.solroza.services.SolrozaOpenAPIException;

public class CancelException extends SolrozaOpenAPIException{
	public CancelException() {
		super(0, "Cancel");
	}
}
