/*
 * View contract kept apart from BaseView for screens that show a NetConfigPresenter.NetConfig
 * state, report errors, messages and dialogs, and can close themselves.
 */
package business.solroza.view3;

import business.solroza.dialog.BaseDialog;
import business.surdoc.presenter3.NetConfigPresenter;

public interface ErrorAwareView{
    com.trello.rxlifecycle2.components.support.RxAppCompatActivity getLifecycleProvider();
    void showState(NetConfigPresenter.NetConfig state);
    void showErrorDialog(boolean show, Throwable e);
    void showMessageRes(int messageRes);
    void showDialogFragment(BaseDialog dialog);
    void finish();
}
