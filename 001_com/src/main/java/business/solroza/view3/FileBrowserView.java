/*
 * BaseView over ThemeState that also takes the same state type in showFileAction.
 */
package business.solroza.view3;

import business.surdoc.presenter3.ThemePresenter;

public interface FileBrowserView extends BaseView<ThemePresenter.ThemeState> {
    public void showFileAction(ThemePresenter.ThemeState state);

}
