/*
 * BaseView specialised to DescriptionPresenter.DescriptionState, with no methods of its own.
 */
package business.solroza.view3;

import business.surdoc.presenter3.DescriptionPresenter;

public interface SettingsView extends BaseView<DescriptionPresenter.DescriptionState> {
}
