/*
 * Contract for binding a data item of type T into a row view, with fillItem for the main row,
 * fillContentItem for a secondary row, and refreshItem for updates.
 */
package business.solroza.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

public interface ItemModel<T> extends Serializable {
    View fillItem(Context context, int position, View convertView, ViewGroup parent, T baseFile, String privilege);
    void refreshItem(Context context, int position, View convertView, Object data);
    View fillContentItem(Context context, int position, View convertView, ViewGroup parent, T baseFile, String privilege);
}
