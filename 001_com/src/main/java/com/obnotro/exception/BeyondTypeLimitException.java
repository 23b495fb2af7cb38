/*
 * An exception for an exceeded type limit that passes its log text unchanged to the
 * SolrozaOpenAPIException constructor.
 */
package com.obnotro.exception;

import com.obnotro.bean3.SolrozaOpenAPIException;

/**
 * 
 * 超出类型限制异常
 * 
 */
@SuppressWarnings("serial")
public class BeyondTypeLimitException extends SolrozaOpenAPIException {

	public BeyondTypeLimitException(String logInfo) {
		super(logInfo);
	}
}
