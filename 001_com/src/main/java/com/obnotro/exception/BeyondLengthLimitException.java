/*
 * An exception for an exceeded length limit that passes its log text unchanged to the
 * SolrozaOpenAPIException constructor.
 */
package com.obnotro.exception;

import com.obnotro.bean3.SolrozaOpenAPIException;

/**
 * 
 * 超出长度限制异常
 * 
 */
@SuppressWarnings("serial")
public class BeyondLengthLimitException extends SolrozaOpenAPIException {

	public BeyondLengthLimitException(String logInfo) {
		super(logInfo);
	}
}
