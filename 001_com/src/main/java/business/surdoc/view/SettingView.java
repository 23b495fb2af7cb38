/*
 * What a settings presenter calls on its page: show a settings value of type T, show progress and
 * errors, provide lifecycle binding, and start activities.
 */
package business.surdoc.view;

import android.content.Intent;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * 设置页面
 */
public interface SettingView<T> {
    void showSettings(T settings);

    void showProgress(boolean show);

    void showErrorDialog(boolean show, Throwable e);

    RxAppCompatActivity getLifecycleProvider();

    void startActivity(Intent intent);
}
