/*
 * Holds the views of one skin cell, looked up once by id from the item layout so binding does not
 * search for them again.
 */
package business.surdoc.view3;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import business.surdoc.R;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 皮肤选项（item_skin_layout）
 */
public class SkinViewHolder extends RecyclerView.ViewHolder {
    public View itemLayout;
    public SimpleDraweeView skinImage;
    public View pendingMask;
    public View selectedIcon;
    public TextView titleText;

    public SkinViewHolder(View itemView) {
        super(itemView);
        // itemLayout is the root view itself, not a child of it.
        itemLayout = itemView;
        skinImage = (SimpleDraweeView) itemView.findViewById(R.id.imageView);
        pendingMask = itemView.findViewById(R.id.content);
        selectedIcon = itemView.findViewById(R.id.check_view);
        titleText = (TextView) itemView.findViewById(R.id.title);
    }
}
