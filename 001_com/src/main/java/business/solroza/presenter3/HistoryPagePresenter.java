/*
 * Adds a download-every-version action to the path-less page presenter.
 */
package business.solroza.presenter3;

public abstract class HistoryPagePresenter extends NoPathPagePresenter {
    public abstract void downloadAll();
}
