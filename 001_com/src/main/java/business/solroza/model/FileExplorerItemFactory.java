/*
 * Creates and binds the row views of a file explorer list, using the list_file_explorer_item
 * layout and DetailFileViewHolder.
 */
package business.solroza.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import business.solroza.R;
import business.solroza.view3.DetailFileViewHolder;
import business.solroza.view3.FileViewHolder;

import com.obnotro.bean3.LocalFileInfo;

public class FileExplorerItemFactory implements ItemViewBinder {
    @Override
    public FileViewHolder createViewHolder(final Context context, final ViewGroup parent, final int viewType) {
        return inflateItemView(context,parent, viewType);
    }

    public DetailFileViewHolder inflateItemView(Context context, ViewGroup parent, int viewType){
        // Passing false for attachToRoot lets the parent's layout params apply while leaving the
        // list to add the view itself later.
        View view = LayoutInflater.from(context).inflate(R.layout.list_file_explorer_item, parent, false);
        return new DetailFileViewHolder(view);
    }

    @Override
    public void bindView(final Context context, final FileViewHolder holder, final int position,final LocalFileInfo item, final FileViewHolder.OnItemClickListener onItemClickListener) {
        DetailFileViewHolder detailFileViewHolder = null;
        // A holder of another type is not reused. Instead, a fresh DetailFileViewHolder is
        // inflated against that holder's parent, and the data is bound to the new holder.
        if(!(holder instanceof DetailFileViewHolder)){
            detailFileViewHolder = inflateItemView(context, (ViewGroup) holder.itemView.getParent(), 0);
        }else{
            detailFileViewHolder = (DetailFileViewHolder) holder;
        }

        detailFileViewHolder.bind(position, item, onItemClickListener);
    }
}
