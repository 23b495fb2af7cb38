/*
 * Error type for the DMV service requests, translating server error codes into string resource ids
 * for display.
 */
package com.jd.solroza.dmv.services;

import business.solroza.R;

import com.jd.solroza.services.SolrozaException;

public class DMVException extends SolrozaException {
	
	public final static int DMV_ERROR_CODE_WRONG_ACCOUNT = 0;
	public final static int DMV_ERROR_CODE_WRONG_PASSWORD = -1;
	public final static int DMV_ERROR_CODE_BREAK_BACKUP = 1000;
	public final static int DMV_ERROR_CODE_NOT_NEED_TO_UPDATE = 50;
	
	public DMVException(int errorCode) {
		super(errorCode);
	}

	@Override
	public int getErrorMsgId() {
		int msgId;
		// Only codes 0 and -1 get login-specific messages; every other code, including 1000 and
		// 50, falls back to the superclass mapping.
		switch (errorCode) {
		case DMV_ERROR_CODE_WRONG_ACCOUNT:
			msgId = R.string.login_wrong_account;
			break;
		case DMV_ERROR_CODE_WRONG_PASSWORD:
			msgId = R.string.login_wrong_password;
			break;
		default:
			msgId = super.getErrorMsgId();
			break;
		}
		return msgId;
	}
}
