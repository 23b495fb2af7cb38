/*
 * Creates a row holder and binds file data into it. bindView accepts any FileViewHolder, not only
 * the type T that was created.
 */
package business.solroza.model;

import android.content.Context;
import android.view.ViewGroup;

import business.solroza.view3.FileViewHolder;

import com.obnotro.bean3.LocalFileInfo;

public interface ItemViewBinder<T extends FileViewHolder> {
    public T createViewHolder(Context context, ViewGroup parent, int pos);

    public void bindView(Context context, FileViewHolder holder, int position, LocalFileInfo fileInfo, FileViewHolder.OnItemClickListener onItemClickListener);
}
