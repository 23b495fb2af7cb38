/*
 * A checked exception whose message is "net work not allow", a colon, then the log text, for
 * example "net work not allow:x".
 */
package com.obnotro.exception;

/**
 * 网络不允许
 * 
 */
@SuppressWarnings("serial")
public class NetworkNotAllowException extends Exception {

	/** 错误信息 */
	private static final String MESSAGE = "net work not allow";

	public NetworkNotAllowException(String logInfo) {
		super(MESSAGE + ":" + logInfo);
	}
}
