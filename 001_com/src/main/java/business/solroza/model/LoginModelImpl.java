/*
 * Runs the server login and the AdLoginResultInfo request through Api3Manager and records a
 * successful login in the shared view state. login hashes the password up front and sends either
 * that hash or the raw text, depending on useRawPassword. For each result it stores the login
 * result, sets the account, clears that account's user files and saves both password forms. A
 * failed login clears the stored users, while a failed ad request is only printed.
 */
package business.solroza.model;

import android.util.Log;

import business.solroza.api.Api3Manager;
import business.solroza.utils.ServiceLocator;


import com.obnotro.bean3.AdLoginResultInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.LoginResult;
import com.obnotro.utils.DigestUtils;
import com.obnotro.utils.RxUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class LoginModelImpl implements LoginModel {
    private LoginCallback callback;

    public LoginModelImpl(LoginCallback callback) {
        this.callback = callback;
    }

    private String hashPassword(String password) {
        return DigestUtils.digest(password).toLowerCase();
    }

    @Override
    public Observable<HttpResult<LoginResult>> login(final String earAccount, final String password, Boolean useRawPassword) {
        // The hash is computed even when useRawPassword is true, because saveCredentials below
        // stores it alongside the raw password.
        final String hashedPassword = hashPassword(password);
        // Boolean is unboxed here, so a null useRawPassword throws NullPointerException.
        return Api3Manager.login(earAccount, useRawPassword ? password : hashedPassword)
                .compose(RxUtils.<HttpResult<LoginResult>>computationMainTransformer())
                .doOnNext(new Consumer<HttpResult<LoginResult>>() {
                    @Override
                    public void accept(HttpResult<LoginResult> loginResultHttpResult) throws Exception {
                        LoginResult loginResult = loginResultHttpResult.getData();

                        // When the server sends no email, the account string the caller passed in
                        // is used, so the prefs account, the file clearing and the credentials
                        // below all key on that string.
                        if(loginResult.getEmail() == null) {
                            loginResult.setEmail(earAccount);
                        }

                        Log.e("LoginModelImp", "login succeeded");

                        // Runs for each emitted result in this order: save the login result, set
                        // the prefs account to the resolved email, clear that email's user files,
                        // then save the account, email and both password forms.
                        ServiceLocator.getInstance().getViewState().saveLoginResult(loginResult);
                        ServiceLocator.getInstance().getViewState().getPrefs().setAccount(loginResult.getEmail());
                        ServiceLocator.getInstance().getViewState().clearUserFiles(loginResult.getEmail());
                        ServiceLocator.getInstance().getViewState().saveCredentials(earAccount, loginResult.getEmail(), password, hashedPassword);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // An exception thrown in the doOnNext above travels downstream as an error
                        // and reaches this handler, so a failure in those saving steps also wipes
                        // the stored users.
                        ServiceLocator.getInstance().getViewState().clearUsers();
                    }
                });
    }

    @Override
    public Observable<HttpResult<AdLoginResultInfo>> getAdLoginInfo(){
        return Api3Manager.getAdLoginInfo()
                .compose(RxUtils.<HttpResult<AdLoginResultInfo>>computationMainTransformer())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    public interface LoginCallback {

    }
}
