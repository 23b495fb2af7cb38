package business.solroza.view3;

import business.solroza.presenter3.FileActionPresenter;

public interface ItemListView extends BaseView<FileActionPresenter.FileState> {
}
