/*
 * A RecyclerView adapter that inflates item_user_layout for every row and hands each row's holder,
 * position and item to the ItemBinder, which fills the views. The list is stored by reference and
 * setData does not notify, so callers call notifyDataSetChanged afterwards.
 */
package business.surdoc.view3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import business.surdoc.R;
import business.solroza.view3.ItemHolder;
import business.surdoc.presenter3.ItemBinder;

import java.util.List;

/**
 * 用户/部门列表，条目由 presenter 绑定
 */
public class UserListAdapter<T> extends RecyclerView.Adapter<ItemHolder> {

    private final LayoutInflater inflater;
    private final ItemBinder<T> binder;
    private List<? extends T> items;

    public UserListAdapter(Context context, ItemBinder<T> binder) {
        this.inflater = LayoutInflater.from(context);
        this.binder = binder;
    }

    public void setData(List<? extends T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setData, shows zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.item_user_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        binder.bindItem(holder, position, items.get(position));
    }
}
