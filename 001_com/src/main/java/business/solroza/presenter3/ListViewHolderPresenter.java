/*
 * Contract for presenters that draw list rows. Each fill method returns the view for one
 * position's item, its content part or the footer, given the current view and a keyword.
 * refreshItem updates a shown row from a data object.
 */
package business.solroza.presenter3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

public interface ListViewHolderPresenter<T> extends Serializable {

    public View fillItem(Context context, final int position, View currentView, ViewGroup parent, T file, String keyword);
    public View fillFooterItem(Context context, final int position, View currentView, ViewGroup parent, String keyword);
    public View fillContentItem(Context context, final int position, View currentView, ViewGroup parent, T file, String keyword);
    public void refreshItem(Context context, final int position, View view, Object data);
}
