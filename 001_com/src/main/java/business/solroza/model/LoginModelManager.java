/*
 * Wraps LoginModelImpl, passing itself in as the login callback, and adds one step: every
 * successful login result turns on the stay-signed-in preference. The ad login info request is
 * forwarded unchanged. The listener and the ListenerHolder built in the constructor are only
 * stored.
 */
package business.solroza.model;

import com.obnotro.bean3.AdLoginResultInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.LoginResult;

import business.solroza.utils.ServiceLocator;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class LoginModelManager implements LoginModelImpl.LoginCallback, LoginDataModel, ListenerHolder.Listener {
    private LoginModelListener listener;
    private LoginModel loginModel;
    private MarkerModel markerModel;

    public LoginModelManager(LoginModelListener listener) {
        this.listener = listener;
        this.loginModel = new LoginModelImpl(this);
        this.markerModel = new ListenerHolder(this);
    }

    @Override
    public Observable<HttpResult<LoginResult>> login(String account, String password, Boolean useRawPassword) {
        return loginModel.login(account, password, useRawPassword)
                .doOnNext(new Consumer<HttpResult<LoginResult>>() {
                    @Override
                    public void accept(HttpResult<LoginResult> loginResultHttpResult) throws Exception {
                        // Runs after LoginModelImpl's own success steps, because this doOnNext is
                        // chained downstream of the observable that method returns.
                        ServiceLocator.getInstance().getViewState().getPrefs().setStaySignin(true);
                    }
                });
    }

    @Override
    public Observable<HttpResult<AdLoginResultInfo>> getAdLoginInfo(){
        return loginModel.getAdLoginInfo();
    }
    public interface LoginModelListener {

    }
}
