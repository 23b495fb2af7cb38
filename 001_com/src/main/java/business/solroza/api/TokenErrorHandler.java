/*
 * Checks an HttpResult's code against two resource-defined token codes before delegating to the
 * parent HttpResultFunction. A token-error code logs the user out with an empty message. A
 * token-expire code wraps the result in a SolrozaOpenAPIException, logs it and logs out with that
 * exception's message.
 */
package business.solroza.api;

import business.solroza.R;
import business.solroza.utils.SurUtil;

import com.obnotro.bean3.BaseBean;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.HttpResultFunction;
import com.obnotro.utils.Logger2;

public class TokenErrorHandler<T extends BaseBean> extends HttpResultFunction<T> {


    @Override
    protected HttpResult<T> handleResult(HttpResult<T> result) throws Exception {
        if (result.getCode().equals(FormatUtils.getStringRes(R.string.solroza_token_error_code)))
            logoutWithMessage("");
        else if (result.getCode().equals(FormatUtils.getStringRes(R.string.solroza_token_expire_code))) {
            SolrozaOpenAPIException exception = new SolrozaOpenAPIException(result);
            Logger2.error("Error3ResumeFunction", "http", exception);
            logoutWithMessage(exception.getMessage());
        }
        // The parent's handling still runs after any logout, so the token checks add behavior
        // without replacing it.
        return super.handleResult(result);
    }

    private void logoutWithMessage(final String message) {
        SurUtil.logoutWithMessage(message);
    }

}
