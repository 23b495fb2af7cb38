/*
 * A checked exception that carries only the fixed message "token expired"; callers cannot add
 * detail.
 */
package com.obnotro.exception;

/**
 * token已过期
 * 
 */
@SuppressWarnings("serial")
public class TokenExpiredException extends Exception {

	/** 错误信息 */
	private static final String MESSAGE = "token expired";

	public TokenExpiredException() {
		super(MESSAGE);
	}
}
