/*
 * A checked exception with the fixed message "pool up to the limit"; it takes no log text.
 */
package com.obnotro.exception;

/**
 * 池已达上限
 * 
 */
@SuppressWarnings("serial")
public class PoolUpToTheLimitException extends Exception {

	/** 错误信息 */
	private static final String MESSAGE = "pool up to the limit";

	public PoolUpToTheLimitException() {
		super(MESSAGE);
	}
}
