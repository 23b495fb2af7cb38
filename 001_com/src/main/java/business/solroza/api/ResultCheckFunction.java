/*
 * Validates a MutiHttpResult's code against two accepted values read from resources and passes the
 * same result object through unchanged when it matches.
 */
package business.solroza.api;

import business.solroza.R;

import com.obnotro.bean3.BaseBean;
import com.obnotro.bean3.MutiHttpResult;
import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.utils.FormatUtils;

import io.reactivex.functions.Function;

/**
 * Throws unless the result code is "ok" or "not all ok".
 */
public class ResultCheckFunction<T extends BaseBean> implements Function {
    @Override
    public Object apply(Object o) throws Exception {
        return checkResult((MutiHttpResult) o);
    }

    public MutiHttpResult<T> checkResult(MutiHttpResult<T> mutiHttpResult) throws Exception {
        // The ok code is stored as an integer resource and converted to text for comparison. For
        // example, if the resource holds 200, only the exact string "200" matches, so "0200" would
        // throw.
        if (!(mutiHttpResult.getCode().equals("" + FormatUtils.getIntRes(R.integer.solroza_error_ok))
                || mutiHttpResult.getCode().equals(FormatUtils.getStringRes(R.string.solroza_error_not_all_ok)))) {
            throw new SolrozaOpenAPIException(mutiHttpResult);
        }
        return mutiHttpResult;
    }
}
