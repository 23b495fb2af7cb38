/*
 * What a presenter can call on the login page: progress, an error dialog, success, and starting
 * activities.
 */
package business.surdoc.view;

import android.content.Intent;

/**
 * 登录页面
 */
public interface LoginView {
    void showProgress(boolean show);

    void showErrorDialog(boolean show, Throwable throwable);

    void onLoginSuccess();

    void startActivity(Intent intent);
}
