/*
 * Creates and binds list rows as image file holders inflated from folder_item. createViewHolder
 * delegates to createImageHolder, and bindView hands the row's position, file and click listener
 * to the holder.
 */
package business.solroza.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import business.solroza.R;
import business.solroza.view3.FileViewHolder;
import business.solroza.view3.ImageFileViewHolder;

import com.obnotro.bean3.LocalFileInfo;

public class ImageItemHolderBinder implements ItemViewBinder {

    @Override
    public FileViewHolder createViewHolder(Context context, ViewGroup parent, int pos) {
        return createImageHolder(context, parent, pos);
    }

    public ImageFileViewHolder createImageHolder(Context context, ViewGroup parent, int pos) {
        View imageItemView = LayoutInflater.from(context).inflate(R.layout.folder_item, parent, false);
        return new ImageFileViewHolder(imageItemView);
    }

    @Override
    public void bindView(Context context, FileViewHolder holder, int position, LocalFileInfo fileInfo, FileViewHolder.OnItemClickListener onItemClickListener) {
        //view reuse
        if(!(holder instanceof ImageFileViewHolder)) {
            // A holder of another kind is swapped for a new image holder, inflated into the old
            // holder's parent view, before the data is bound.
            holder = createImageHolder(context, (ViewGroup)holder.itemView.getParent(), 0);
        }
        //data bind
        holder.bind(position, fileInfo, onItemClickListener);
    }
}
