/*
 * An HttpResult that holds an upload error reply. Only code, errorCode and message can be read
 * back; status, moreInfoUrl and errors are stored through setters only.
 */
package com.jd.upload.pojo;

import com.jd.solroza.services.http.HttpResult;

/**
 * 上传接口返回的错误：{"code","errorCode","message","status","moreInfoUrl","errors"}
 */
public class ErrorsInfo extends HttpResult {

	private int code;
	private String errorCode;
	private String message;
	private String status;
	private String moreInfoUrl;
	private String errors;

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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMoreInfoUrl(String moreInfoUrl) {
		this.moreInfoUrl = moreInfoUrl;
	}

	public void setErrors(String errors) {
		this.errors = errors;
	}
}
