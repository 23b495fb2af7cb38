/*
 * Caches the row view and its two text views; itemLayout and container are both the row view
 * itself.
 */
package business.solroza.view3;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import business.solroza.R;

/**
 * 角色、接收者和标签条目的 holder：整个条目可点击，name 或 textView 显示名称
 */
public class RoleItemHolder extends RecyclerView.ViewHolder {
    public View itemLayout;
    public View container;
    public TextView nameText;
    public TextView textView;

    public RoleItemHolder(View itemView) {
        super(itemView);
        itemLayout = itemView;
        container = itemView;
        // findViewById returns null when the layout lacks that id, so a row layout may fill only
        // one of nameText and textView.
        nameText = (TextView) itemView.findViewById(R.id.name);
        textView = (TextView) itemView.findViewById(R.id.textView);
    }
}
