/*
 * Contract a screen implements so a presenter can show progress, errors, dialogs and messages,
 * start or finish activities, set a title and push a state of type T through showData.
 */
package business.solroza.view3;

import android.content.Intent;

import business.solroza.dialog.BaseDialog;

public interface BaseView<T> {
    void showProgress(boolean show);
    void showErrorDialog(boolean show, Throwable e);
    void showDialogFragment(BaseDialog dialog);
    void showMessage(String message);
    void showMessageRes(int messageRes);
    void startActivity(Intent intent);
    void startActivityForResult(Intent intent, int requestCode);
    void setResult(int resultCode, Intent data);
    void finish();
    com.trello.rxlifecycle2.components.support.RxAppCompatActivity getLifecycleProvider();
    /**
     * Returns the same object as getLifecycleProvider, so implementers only need to supply that
     * one method.
     */
    default com.trello.rxlifecycle2.components.support.RxAppCompatActivity getActivity() { return getLifecycleProvider(); }
    void setTitle(CharSequence title);
    void showData(T state);

}
