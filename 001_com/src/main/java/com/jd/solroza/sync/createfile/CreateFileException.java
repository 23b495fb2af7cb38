/*
 * Error for file creation that maps code -1 to the password error string resource for both its
 * message and its name; every other code falls back to the SolrozaException lookups.
 */
package com.jd.solroza.sync.createfile;

import business.solroza.R;

import com.jd.solroza.services.SolrozaException;

public class CreateFileException extends SolrozaException {

	private static final int CREATE_FILE_ERROR_CODE_WRONG_PASSWROD = -1;

	public CreateFileException(int errorcode) {
		super(errorcode);
	}

	@Override
	public int getErrorMsgId() {
		int msgId;
		// Reads the code passed to the constructor; only -1 is handled here.
		switch (this.errorCode) {
		case CREATE_FILE_ERROR_CODE_WRONG_PASSWROD:
			msgId = R.string.password_error;
			break;
		default:
			msgId = super.getErrorMsgId();
			break;
		}
		return msgId;
	}

	@Override
	public int getErrorName() {
		int errorName;
		switch (this.errorCode) {
		case CREATE_FILE_ERROR_CODE_WRONG_PASSWROD:
			errorName = R.string.password_error;
			break;
		default:
			errorName = super.getErrorName();
			break;
		}
		return errorName;
	}
}
