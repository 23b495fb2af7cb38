package com.jd.solroza.services;

import android.text.TextUtils;

import business.solroza.R;

/**
 * 基类异常
 */
public class SolrozaException extends Exception {

	/**
	 * 服务返回错误
	 */
	protected final static int SERVICE_ERROR = 500;

	/**
	 * 错误编码
	 */
	protected int errorCode = 0;

	/**
	 * 错误描述id
	 */
	protected int msgId = R.string.default_error_string;

	/**
	 * 错误描述名称
	 */
	protected int errorName = R.string.default_error_name;

	protected String msgString = null;

	/**
	 * 构造函数
	 * 
	 * @param errorCode 错误编码
	 */
	public SolrozaException(int errorCode) {
		// Only the code is set, so the message id and error name keep their default resources.
		this.errorCode = errorCode;
	}

	/**
	 * 构造函数
	 * 
	 * @param errorName 错误名称
	 * @param msgId 错误讯息ID
	 */
	public SolrozaException(int errorName, int msgId) {
		this.msgId = msgId;
		this.errorName = errorName;
	}

	/**
	 * 构造函数
	 * 
	 * @param msgString 错误讯息
	 */
	public SolrozaException(String msgString) {
		// No message is passed to Exception, so getMessage returns null unless this text is
		// non-empty.
		this.msgString = msgString;
	}

	/**
	 * 设置错误的描述
	 * 
	 * @param msgString 需要设置的错误描述
	 */
	public void setMsgString(String msgString) {
		this.msgString = msgString;
	}
	
	/**
	 * 获取错误描述的id
	 * 
	 * @return 错误描述的id
	 */
	public int getMsgId() {
		return msgId;
	}

	/**
	 * 设置错误描述的id
	 * 
	 * @param msgId 错误描述的id
	 */
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	
	/**
	 * 设置错误编码
	 * 
	 * @param errorCode 错误编码
	 */
	public void setErrorCode(int errorCode){
		this.errorCode = errorCode;
	}
	
	/**
	 * 设置错误名称的id
	 * 
	 * @param errorName 错误名称的id
	 */
	public void setErrorName(int errorName){
		this.errorName = errorName;
	}

	@Override
	public String getMessage() {
		// An empty string is treated like null and falls back to Exception's message. None of
		// these constructors set that message, so the fallback is null.
		return TextUtils.isEmpty(msgString) ? super.getMessage() : msgString;
	}
	
	/**
	 * 获取错误的描述id
	 * 
	 * @return 错误的描述id
	 */
	public int getErrorMsgId() {
		// Returns the same field as getMsgId.
		return msgId;
	}
	
	/**
	 * 获取错误的名称id
	 * 
	 * @return 错误的名称id
	 */
	public int getErrorName() {
		return errorName;
	}

	/**
	 * 获取错误代码
	 * 
	 * @return 错误代码
	 */
	public final int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		// Shows only the code. An exception built from a string or from resource ids prints "Error
		// Code :0".
		return "Error Code :" + errorCode;
	}
}
