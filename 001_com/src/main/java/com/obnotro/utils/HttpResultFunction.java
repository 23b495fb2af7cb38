/*
 * Used as an RxJava map step: a result goes on unchanged only when its code matches the ok-code
 * integer resource, otherwise the API exception is thrown, built from the whole result.
 */
package com.obnotro.utils;

import com.obnotro.bean3.BaseBean;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.download.ResourceIds;

import io.reactivex.functions.Function;

/**
 * Passes a HttpResult on when its code is "ok", else throws it as a SolrozaOpenAPIException.
 */
public class HttpResultFunction<T extends BaseBean> implements Function<HttpResult<T>, HttpResult<T>> {

    @Override
    public HttpResult<T> apply(HttpResult<T> result) throws Exception {
        return handleResult(result);
    }

    protected HttpResult<T> handleResult(HttpResult<T> result) throws Exception {
        // The int resource becomes decimal text (0 becomes "0") and is compared with the String
        // code, so a null code or a differently written one such as "00" throws.
        if (!("" + FormatUtils.getIntRes(ResourceIds.IntegerIds.solroza_error_ok)).equals(result.getCode())) {
            throw new SolrozaOpenAPIException(result);
        }
        return result;
    }
}
