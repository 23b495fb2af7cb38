/*
 * Plain holder with public icon and title fields. The constructor does not look them up, so
 * whoever creates it must assign both before use.
 */
package business.solroza.view3;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class IconTextHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView titleView;

    public IconTextHolder(View itemView) {
        super(itemView);
    }

}
