/*
 * Calls a presenter can make on the welcome page: dialogs, errors, messages, starting activities
 * and closing; the context defaults to the activity.
 */
package business.surdoc.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import business.solroza.dialog.BaseDialog;

/**
 * 启动页面：检查本地数据与升级
 */
public interface WelcomeView {
    Activity getActivity();

    default Context getContext() {
        return getActivity();
    }

    void showDialogFragment(BaseDialog dialog);

    void showErrorDialog(boolean show, Throwable throwable);

    /** 只切换错误状态，没有异常可显示 */
    default void showErrorDialog(boolean show) {
        // The error passed is null, so implementations must accept a null throwable.
        showErrorDialog(show, null);
    }

    void showMessage(String msg);

    void showMessageRes(int res);

    void startActivity(Intent intent);

    void finish();
}
