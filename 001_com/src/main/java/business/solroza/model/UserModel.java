/*
 * Contract for fetching user info, wrapped in HttpResult and emitted by an Observable.
 */
package business.solroza.model;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.UserResult;

import io.reactivex.Observable;

public interface UserModel {
    public Observable<HttpResult<UserResult>> getUserInfo();
}
