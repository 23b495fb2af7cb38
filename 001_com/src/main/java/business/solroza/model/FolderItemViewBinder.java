/*
 * Creates list rows for folders from the same folder_item layout as the file binder, but wrapped
 * in a FolderViewHolder, then fills a row by passing position, data and click listener to the
 * holder's bind.
 */
package business.solroza.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import business.solroza.R;
import business.solroza.view3.FileViewHolder;
import business.solroza.view3.FolderViewHolder;

import com.obnotro.bean3.LocalFileInfo;

public class FolderItemViewBinder implements ItemViewBinder {

    @Override
    public FileViewHolder createViewHolder(Context context, ViewGroup parent, int pos) {
        return createFolderHolder(context, parent, pos);
    }

    public FolderViewHolder createFolderHolder(Context context, ViewGroup parent, int pos) {
        View folderItemView = LayoutInflater.from(context).inflate(R.layout.folder_item, parent, false);
        return new FolderViewHolder(folderItemView);
    }

    @Override
    public void bindView(Context context, FileViewHolder holder, int position, LocalFileInfo fileInfo, FileViewHolder.OnItemClickListener onItemClickListener) {
        //view reuse
        if(!(holder instanceof FolderViewHolder)) {
            // A holder of another type is swapped for a new FolderViewHolder inflated against the
            // old row's parent, and the new holder receives the bind. The 0 passed as position is
            // not read by createFolderHolder.
            holder = createFolderHolder(context, (ViewGroup)holder.itemView.getParent(), 0);
        }
        //data bind
        holder.bind(position, fileInfo, onItemClickListener);
    }
}
