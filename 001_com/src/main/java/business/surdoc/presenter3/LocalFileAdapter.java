/*
 * Declares list-adapter hooks for local files: the view type per position, holder creation, and
 * binding an item together with its view type.
 */
package business.surdoc.presenter3;

import android.view.ViewGroup;

import business.solroza.view3.FileViewHolder;

import com.obnotro.bean3.LocalFileInfo;

public interface LocalFileAdapter {
    int getItemViewType(int position);

    FileViewHolder createViewHolder(ViewGroup parent, int viewType);

    void bindViewHolder(FileViewHolder viewHolder, int position, LocalFileInfo item, int itemViewType);
}
