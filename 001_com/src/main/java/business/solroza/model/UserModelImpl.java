/*
 * Requests user info through Api3Manager, fills in a missing email from the user's name and saves
 * the result in the shared view state. Errors are printed and passed on.
 */
package business.solroza.model;

import business.solroza.api.Api3Manager;
import business.solroza.utils.ServiceLocator;


import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.UserResult;
import com.obnotro.utils.RxUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class UserModelImpl implements UserModel{

    @Override
    public Observable<HttpResult<UserResult>> getUserInfo() {
        return Api3Manager.getUserInfo()
                .compose(RxUtils.<HttpResult<UserResult>>computationMainTransformer())
                .doOnNext(new Consumer<HttpResult<UserResult>>() {
                    @Override
                    public void accept(HttpResult<UserResult> userResultHttpResult) throws Exception {
                        UserResult userResult = userResultHttpResult.getData();

                        // A null email is replaced by the name, so later readers of the saved user
                        // see that value instead of null.
                        if(userResult.getEmail() == null) {
                            userResult.setEmail(userResult.getName());
                        }

                        ServiceLocator.getInstance().getViewState().saveUserResult(userResultHttpResult.getData());
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only prints the error; it still reaches the subscriber, because
                        // doOnError does not consume it.
                        throwable.printStackTrace();
                    }
                });
    }
}
