package com.jd.solroza.login;

import com.jd.solroza.dmv.openapi.services.ErrorResult;

/**
 * @ClassName: LoginErrorResult
 * @Description: 登录错误的返回值
 */
public class LoginErrorResult extends ErrorResult {

}
