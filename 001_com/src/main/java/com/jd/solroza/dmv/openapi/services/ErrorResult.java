package com.jd.solroza.dmv.openapi.services;

import com.jd.solroza.services.http.HttpResult;

/**
 * 服务器以错误码返回的结果
 */
public class ErrorResult extends HttpResult {

}
