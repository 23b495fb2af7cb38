/*
 * Creates list rows for files from the folder_item layout wrapped in a CheckableFolderViewHolder,
 * then fills a row by passing position, file data and click listener to the holder's bind.
 */
package business.solroza.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import business.solroza.R;
import business.solroza.view3.CheckableFolderViewHolder;
import business.solroza.view3.FileViewHolder;

import com.obnotro.bean3.LocalFileInfo;

public class FileItemViewBinder implements ItemViewBinder {

    @Override
    public FileViewHolder createViewHolder(Context context, ViewGroup parent, int pos) {
        return createFileHolder(context, parent, pos);
    }

    public CheckableFolderViewHolder createFileHolder(Context context, ViewGroup parent, int pos) {
        View fileItemView = LayoutInflater.from(context).inflate(R.layout.folder_item, parent, false);
        return new CheckableFolderViewHolder(fileItemView);
    }

    @Override
    public void bindView(Context context, FileViewHolder holder, int position, LocalFileInfo fileInfo, FileViewHolder.OnItemClickListener onItemClickListener) {
        //view reuse
        if(!(holder instanceof CheckableFolderViewHolder)) {
            // When the holder is not a CheckableFolderViewHolder, a new one is inflated against
            // the old row's parent view and that new holder receives the bind. The position 0
            // passed here is not read by createFileHolder.
            holder = createFileHolder(context, (ViewGroup)holder.itemView.getParent(), 0);
        }
        //data bind
        holder.bind(position, fileInfo, onItemClickListener);
    }
}
