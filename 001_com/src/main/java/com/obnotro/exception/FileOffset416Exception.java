/*
 * A checked exception for return code 416 whose message is "FileOffset416 " followed by the given
 * log text.
 */
package com.obnotro.exception;

/**
 * 返回码416
 * 
 */
@SuppressWarnings("serial")
public class FileOffset416Exception extends Exception {

	/** 错误信息 */
	private static final String MESSAGE = "FileOffset416 ";

	public FileOffset416Exception(String logInfo) {
		super(MESSAGE + logInfo);
	}
}
