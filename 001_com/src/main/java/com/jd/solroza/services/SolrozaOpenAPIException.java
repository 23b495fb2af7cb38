/*
 * Checked exception carrying an OpenAPI error's numeric code, error-code string, message and
 * status. The constructor sets only code and message; errorCode and status are filled in through
 * setters.
 */
package com.jd.solroza.services;

import com.jd.solroza.login.APIException;

/**
 * OpenAPI返回的错误：{"code":..,"errorCode":..,"message":..,"status":..}。
 * 没有无参构造方法：HttpResultParser.parseJSON 不会把普通的JSON结果当作错误
 */
public class SolrozaOpenAPIException extends APIException {

	private int code;

	private String errorCode;

	private String message;

	private String status;

	public SolrozaOpenAPIException(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Returns the message field. The no-argument Exception constructor leaves Throwable's own
	 * message null, so without this override callers would get null.
	 */
	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
