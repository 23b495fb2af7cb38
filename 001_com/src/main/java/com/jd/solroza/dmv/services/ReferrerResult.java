package com.jd.solroza.dmv.services;

import com.jd.solroza.services.http.HttpResult;

/**
 * updateReferrer.do / updateRegisterReferer.do 的结果
 */
public class ReferrerResult extends HttpResult {
}
