/*
 * Handles a login attempt from the view. Username and password are first checked locally, and a
 * failure there shows an error dialog without any request. On success a progress indicator is
 * shown, the ad login info is fetched, its sync flag is derived, and only then is the login
 * request made. Login success hides progress and notifies the view. A first_login error opens a
 * browser page built from the saved server address and port, and every other error shows an error
 * dialog.
 */
package business.surdoc.presenter3;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import business.surdoc.R;
import business.solroza.model.LoginDataModel;
import business.solroza.model.LoginModelManager;
import business.solroza.presenter3.ResultCallback;
import business.solroza.utils.ServiceLocator;
import business.surdoc.view.LoginView;

import com.obnotro.bean3.AdLoginResultInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.LoginResult;
import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.utils.FormatUtils;

import io.reactivex.functions.Consumer;

/**
 * LoginPresenter的实现类
 */
public class LoginPresenterImpl implements ResultCallback, LoginModelManager.LoginModelListener {

    private LoginView view;
    private LoginDataModel loginModel;

    public LoginPresenterImpl(LoginView loginView) {
        this.view = loginView;
        // The model manager receives this presenter as its LoginModelListener.
        this.loginModel = new LoginModelManager(this);
    }

    /**
     * Username is checked before password, so when both are invalid only the username error is
     * shown.
     */
    @Override
    public void onResult(final String username, final String password) {
        boolean validate = true;
        SolrozaOpenAPIException exception = null;
        try {
            checkUsername(username);
            checkPassword(password);
        } catch (SolrozaOpenAPIException e) {
            validate = false;
            exception = e;
            e.printStackTrace();
        }
        if (!validate) {
            view.showErrorDialog(true, exception);
            return;
        }
        view.showProgress(true);
        loginModel.getAdLoginInfo().subscribe(new Consumer<HttpResult<AdLoginResultInfo>>() {
            @Override
            public void accept(HttpResult<AdLoginResultInfo> loginResultInfoHttpResult) throws Exception {
                // A null flag counts as false. Only an explicit true enables sync for the login
                // call.
                Boolean login_sync_active = loginResultInfoHttpResult.getData().getLoginSyncActive() != null?
                        loginResultInfoHttpResult.getData().getLoginSyncActive()?true:false:false;
                // The login request starts only after the ad login info arrives, so a failure in
                // that first request means no login is tried.
                loginModel.login(username, password, login_sync_active).subscribe(new Consumer<HttpResult<LoginResult>>() {
                    @Override
                    public void accept(HttpResult<LoginResult> loginResultHttpResult) throws Exception {
                        Log.d("LoginPresenterImp", "onSuccess");
                        view.showProgress(false);
                        view.onLoginSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("LoginPresenterImp", "login error", throwable);
                        view.showProgress(false);
                        if (throwable instanceof SolrozaOpenAPIException) {
                            SolrozaOpenAPIException e = (SolrozaOpenAPIException) throwable;
                            // When the error code matches the first_login resource, the error
                            // message is treated as a server path and opened in a browser instead
                            // of showing a dialog.
                            if (FormatUtils.matchesIntResource(e.getCode(), R.integer.first_login)) {
                                //首次登录：在浏览器中打开服务端返回的路径
                                openWebPage(throwable.getMessage());
                                return;
                            }
                        }
                        view.showErrorDialog(true, throwable);
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e("LoginPresenterImp", "login info error", throwable);
                view.showProgress(false);
                view.showErrorDialog(true, throwable);
            }
        });
    }

    private void openWebPage(String path) {
        String httpBusiness = ServiceLocator.getInstance().getViewState().getPrefs().getHttpBusiness();
        String httpPort = ServiceLocator.getInstance().getViewState().getPrefs().getHttpPort();
        if (!(httpBusiness.startsWith("http://") || httpBusiness.startsWith("https://"))) {
            httpBusiness = "http://" + httpBusiness;
        }
        httpBusiness += ":" + httpPort + path;
        Intent viewIntent = new Intent();
        viewIntent.setAction(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(httpBusiness));
        view.startActivity(viewIntent);
    }

    /**
     * Rejects a null or empty name first, then any name that FormatUtils.isAsciiPassword refuses.
     */
    private void checkUsername(String userName) throws SolrozaOpenAPIException {
        if (TextUtils.isEmpty(userName)) {
            throw new SolrozaOpenAPIException(FormatUtils.getStringRes(R.string.error_username_empty));
        }
        if (!FormatUtils.isAsciiPassword(userName)) {
            throw new SolrozaOpenAPIException(FormatUtils.getStringRes(R.string.error_username_is_un_valid));
        }
    }

    /**
     * Only emptiness is checked; any non-empty password goes to the server.
     */
    private void checkPassword(String password) throws SolrozaOpenAPIException {
        if (TextUtils.isEmpty(password)) {
            throw new SolrozaOpenAPIException(FormatUtils.getStringRes(R.string.error_password_empty));
        }
    }
}
