/*
 * Exception for a missing file with code -102; it shares its simple name with
 * java.io.FileNotFoundException.
 */
package com.jd.upload.pojo;

import com.jd.solroza.services.SolrozaOpenAPIException;

public class FileNotFoundException extends SolrozaOpenAPIException{
	public FileNotFoundException(){
		super(-102, "file not found");
		setErrorCode("");
	}
}
