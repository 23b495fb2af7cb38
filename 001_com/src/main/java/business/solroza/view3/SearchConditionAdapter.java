/*
 * Adapter that shows a list of SearchType.StringRes conditions as labels and highlights those
 * contained in a caller-owned selected list. A tap passes the condition to
 * OnConditionClickListener and then redraws every row, so changes the listener makes to the
 * selected list show at once.
 */
package business.solroza.view3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import business.solroza.R;
import business.solroza.utils.SearchType;

import java.util.List;

public class SearchConditionAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnConditionClickListener listener;
    private List<SearchType.StringRes> conditions;
    /**
     * Selected list shared with the caller. The adapter only reads it, through contains.
     */
    private List<SearchType.StringRes> selected;

    public SearchConditionAdapter(Context context, List<SearchType.StringRes> list,
                                  List<SearchType.StringRes> selected, OnConditionClickListener listener) {
        this.listener = listener;
        this.context = context;
        this.conditions = list;
        this.selected = selected;
    }

    public ConditionViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_advance_condition_layout, parent, false);
        return new ConditionViewHolder(view);
    }

    public void bindHolder(ConditionViewHolder holder, final int position) {
        // The label text comes from the condition's string resource id.
        holder.label.setText(conditions.get(position).getStringRes());

        // Membership is checked with contains, so the highlight depends on how StringRes defines
        // equality.
        if (selected.contains(conditions.get(position))) {
            holder.label.setBackgroundResource(R.drawable.main_blue_square);
            holder.label.setOnClickListener(null);
        } else {
            holder.label.setBackgroundResource(R.drawable.light_gray_square);
        }
        // Every label, selected or not, ends up with this listener, which reports its condition.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConditionClick(conditions.get(position));
                // notifyDataSetChanged rebinds all rows, since one tap can change the highlight of
                // any label.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return conditions.size();
    }

    public interface OnConditionClickListener {
        void onConditionClick(SearchType.StringRes condition);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ConditionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    final class ConditionViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        ConditionViewHolder(View itemView) {
            super(itemView);
            // The label is looked up once per holder through the name id in the condition layout.
            label = (TextView) itemView.findViewById(R.id.name);
        }
    }

}
