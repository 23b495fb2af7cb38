package com.obnotro.utils;

import com.obnotro.bean3.BaseBean;

/**
 * Checks the code of a HttpResult: throws a SolrozaOpenAPIException unless it is "ok".
 */
public class CheckResultFunction<T extends BaseBean> extends HttpResultFunction<T> {
}
