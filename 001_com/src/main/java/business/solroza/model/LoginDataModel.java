/*
 * Login contract: sign in with an account and password, with a flag to send the password raw, and
 * fetch the AdLoginResultInfo, each wrapped in HttpResult.
 */
package business.solroza.model;

import com.obnotro.bean3.AdLoginResultInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.LoginResult;

import io.reactivex.Observable;

public interface LoginDataModel {
    public Observable<HttpResult<LoginResult>> login(String account, String password, Boolean useRawPassword);

    public Observable<HttpResult<AdLoginResultInfo>> getAdLoginInfo();
}
