/*
 * Reports a Content-Range mismatch; the prefixes chain, so new ContentRangeException("x") has the
 * message "Headers error:Content-Range x".
 */
package com.obnotro.exception;

/**
 * Content-Range匹配失败
 * 
 */
@SuppressWarnings("serial")
public class ContentRangeException extends HttpResponseHeaderErrorException {

	/** 错误信息 */
	private static final String MESSAGE = "Content-Range ";

	public ContentRangeException(String logInfo) {
		super(MESSAGE + logInfo);
	}
}
