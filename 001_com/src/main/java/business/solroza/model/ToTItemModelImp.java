/*
 * Fills a single-text row for a String item, reusing the given view's holder. Only fillItem
 * produces a view. fillContentItem returns null and refreshItem does nothing, so the model fits
 * lists whose items have no child rows.
 */
package business.solroza.model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import business.solroza.R;

public class ToTItemModelImp implements ItemModel<String> {
    @Override
    public View fillItem(Context context, int position, View itemView, ViewGroup parent, final String rowBean, String header) {
        ToTViewHolder viewHolder;
        // Any non-null view is taken to carry a ToTViewHolder tag. A view from another layout
        // would fail the cast in the else branch.
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_tot_item, parent, false);
            viewHolder = new ToTViewHolder(itemView);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ToTViewHolder) itemView.getTag();
        }

        setToTView(viewHolder, rowBean);

        return itemView;
    }

    @Override
    public View fillContentItem(Context context, int position, View itemView, ViewGroup parent, String rowBean, String header) {
        // Returns null because these items have no content row.
        return null;
    }

    private void setToTView(final ToTViewHolder viewHolder, String title) {
        viewHolder.titleView.setText(title);
    }

    @Override
    public void refreshItem(Context context, int position, View convertView, Object object) {

    }

    /**
     * Holds the row's single TextView so reused rows skip findViewById.
     */
    class ToTViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ToTViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            // The title text view is looked up by the id textView2 in list_tot_item.
            titleView = (TextView) itemView.findViewById(R.id.textView2);
        }
    }
}
