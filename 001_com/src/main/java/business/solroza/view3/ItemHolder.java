/*
 * Shared row holder that looks up a group container, a check image, name and content text views
 * and an open button once per inflated row, so binding code can use the fields directly.
 */
package business.solroza.view3;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import business.solroza.R;

/**
 * @Description: 公共holder
 */

public class ItemHolder extends RecyclerView.ViewHolder {
    public ViewGroup groupView;
    public ImageView checkView;
    public TextView nameView;
    public TextView contentView;
    public ImageButton openButton;

    public ItemHolder(View itemView) {
        super(itemView);

        // Each lookup is cast, so the layout must give these ids compatible view types. An id that
        // is absent from the layout leaves its field null.
        groupView = (ViewGroup) itemView.findViewById(R.id.item_group);
        checkView = (ImageView) itemView.findViewById(R.id.check_view);
        nameView = (TextView) itemView.findViewById(R.id.name);
        contentView = (TextView) itemView.findViewById(R.id.content);
        openButton = (ImageButton) itemView.findViewById(R.id.bt_open);

    }

}
