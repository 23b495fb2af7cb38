/*
 * Contract for filling list rows through typed view holders: create a holder of type U for each
 * view type, then fill it with an item of type T for each position.
 */
package business.solroza.presenter3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import business.solroza.view3.RoleItemHolder;

import java.io.Serializable;

public interface NormalListViewHolderPresenter<T, U extends RoleItemHolder> extends Serializable {

  U onCreateViewHolder(Context context, int type);

  void fillItem(Context context, int position, U holder, T item);

  @SuppressWarnings("unused")
  View fillFooterItem(Context context, int position, ViewGroup parent);

  @SuppressWarnings("unused")
  void refreshItem(Context context, int position, View newView, Object item);
}
