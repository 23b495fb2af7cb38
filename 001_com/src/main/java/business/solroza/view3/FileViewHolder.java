/*
 * Base RecyclerView holder for file rows. Subclasses cache their views and implement bind, which
 * receives the row position, its LocalFileInfo and the listener to call on a tap.
 */
package business.solroza.view3;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnotro.bean3.LocalFileInfo;

public abstract class FileViewHolder extends RecyclerView.ViewHolder {

    public FileViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position, LocalFileInfo info, OnItemClickListener listener);

    public interface OnItemClickListener {
        void onItemClick(View view, int position, LocalFileInfo info);
    }

}
