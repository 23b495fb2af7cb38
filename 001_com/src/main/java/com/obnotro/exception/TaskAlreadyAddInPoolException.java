/*
 * A checked exception with the fixed message "task already add in pool" and no constructor
 * arguments.
 */
package com.obnotro.exception;

/**
 * 任务已添加进池子
 * 
 */
@SuppressWarnings("serial")
public class TaskAlreadyAddInPoolException extends Exception {

	/** 错误信息 */
	private static final String MESSAGE = "task already add in pool";

	public TaskAlreadyAddInPoolException() {
		super(MESSAGE);
	}
}
