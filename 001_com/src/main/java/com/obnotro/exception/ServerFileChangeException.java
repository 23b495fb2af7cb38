/*
 * A header error for an ETag check; its message reads "Headers error:ETag " followed by the log
 * text.
 */
package com.obnotro.exception;

/**
 * 服务器文件变化异常
 * 
 */
@SuppressWarnings("serial")
public class ServerFileChangeException extends HttpResponseHeaderErrorException {

	/** 错误信息 */
	private static final String MESSAGE = "ETag ";

	public ServerFileChangeException(String logInfo) {
		super(MESSAGE + logInfo);
	}
}
