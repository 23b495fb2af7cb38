/*
 * Base checked exception for bad response headers; each message is "Headers error:" followed
 * directly by the caller's log text, with no space.
 */
package com.obnotro.exception;

/**
 * http头部错误
 * 
 */
@SuppressWarnings("serial")
public class HttpResponseHeaderErrorException extends Exception {

	/** 错误信息 */
	private static final String MESSAGE = "Headers error:";

	public HttpResponseHeaderErrorException(String logInfo) {
		super(MESSAGE + logInfo);
	}
}
