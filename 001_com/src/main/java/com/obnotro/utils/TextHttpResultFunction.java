/*
 * Same check as HttpResultFunction, for text results: the code must equal the ok integer resource
 * written as decimal text, and on a mismatch the thrown exception carries only the code and
 * message.
 */
package com.obnotro.utils;

import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.bean3.TextHttpResult;
import com.obnotro.download.ResourceIds;

import io.reactivex.functions.Function;

/**
 * Passes a TextHttpResult on when its code is "ok", else throws it as a SolrozaOpenAPIException.
 */
public class TextHttpResultFunction implements Function<TextHttpResult, TextHttpResult> {

    @Override
    public TextHttpResult apply(TextHttpResult result) throws Exception {
        return handleResult(result);
    }

    protected TextHttpResult handleResult(TextHttpResult result) throws Exception {
        if (!("" + FormatUtils.getIntRes(ResourceIds.IntegerIds.solroza_error_ok)).equals(result.getCode())) {
            throw new SolrozaOpenAPIException(result.getCode(), result.getMsg());
        }
        return result;
    }
}
