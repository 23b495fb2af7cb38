/*
 * BaseView specialised to SkinPresenter.SkinState, with no methods of its own.
 */
package business.solroza.view3;

import business.surdoc.presenter3.SkinPresenter;

public interface FolderView extends BaseView<SkinPresenter.SkinState> {
}
