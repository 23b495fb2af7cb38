/*
 * Inspects a TextHttpResult before the parent TextHttpResultFunction handles it. When the code
 * equals the resource-defined token error code, it calls SurUtil.logout first. Every result is
 * then passed to the parent's handleResult.
 */
package business.solroza.api;

import business.solroza.R;
import business.solroza.utils.SurUtil;

import com.obnotro.bean3.TextHttpResult;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.TextHttpResultFunction;

public class UserTokenErrorHandler extends TextHttpResultFunction {

    @Override
    protected TextHttpResult handleResult(TextHttpResult result) throws Exception {

        if (result.getCode().equals(FormatUtils.getStringRes(R.string.solroza_token_error_code))) {
            logoutUser();
        }

        return super.handleResult(result);
    }

    private void logoutUser() {
        SurUtil.logout();
    }
}
