/*
 * Maps login error codes to Android string resource IDs for a message and a headline. Three codes
 * are handled here and every other code is passed to SolrozaException's own lookup.
 */
package com.jd.solroza.login;

import business.solroza.R;

import com.jd.solroza.services.SolrozaException;

/**
 * @ClassName: LoginException
 * @Description: Use for Login Module
 */
public class LoginException extends SolrozaException {

    /*
     * 登录失败
     */
    private static final int LOGIN_ERROR_CODE_WRONG_PASSWORD = 404;// 密码错误
    private static final int LOGIN_ERROR_CODE_WRONG_ACCOUNT = -2; // 邮箱错误

    public LoginException(int errorCode) {
        super(errorCode);
    }

    @Override
    public int getErrorMsgId() {
        int msgId = -1;
        // Example: errorCode 404 yields login_wrong_password, while errorCode 7 falls to default
        // and returns whatever the parent maps it to; the initial -1 never survives because every
        // branch assigns.
        switch (errorCode) {

        // handler login error
            case LOGIN_ERROR_CODE_WRONG_ACCOUNT:
                msgId = R.string.login_wrong_account;
                break;
            case LOGIN_ERROR_CODE_WRONG_PASSWORD:
                msgId = R.string.login_wrong_password;
                break;
            case 500:
                msgId = R.string.default_error_string;
                break;
            default:
                msgId = super.getErrorMsgId();
                break;
        }
        return msgId;
    }

    @Override
    public int getErrorName() {
        int nameId = -1;
        // Must stay in step with getErrorMsgId, since both switches handle the same three codes
        // and a code added to one belongs in the other.
        switch (errorCode) {
            case LOGIN_ERROR_CODE_WRONG_ACCOUNT:
                nameId = R.string.error_message_invalid_email_headline;
                break;
            case LOGIN_ERROR_CODE_WRONG_PASSWORD:
                nameId = R.string.error_message_invalid_pwd_headline;
                break;
            case 500:
                nameId = R.string.default_error_name;
                break;
            default:
                nameId = super.getErrorName();
                break;
        }

        return nameId;
    }

}
