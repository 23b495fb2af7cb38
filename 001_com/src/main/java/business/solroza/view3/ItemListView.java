/*
 * BaseView over FileActionPresenter.FileState that also exposes its activity through getContext
 * and accepts file action states.
 */
package business.solroza.view3;

import business.solroza.presenter3.FileActionPresenter;

public interface ItemListView extends BaseView<FileActionPresenter.FileState> {
    com.trello.rxlifecycle2.components.support.RxAppCompatActivity getContext();
    void showFileAction(FileActionPresenter.FileState state);
}
