/*
 * Adapter that keeps a list of ThemeAdapter.ThemeItem and hands view type choice, holder creation
 * and binding to a ThemePresenter, which produces RoleItemHolder rows. The inflater, context and
 * presenter are protected so subclasses can reuse them.
 */
package business.solroza.view3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import business.surdoc.presenter3.ThemeAdapter;
import business.surdoc.presenter3.ThemePresenter;

import java.util.List;

public class PresenterAdapter extends RecyclerView.Adapter {
    protected LayoutInflater inflater;
    protected Context context;
    protected ThemePresenter presenter;
    private List<? extends ThemeAdapter.ThemeItem> items;

    public PresenterAdapter(Context context, ThemePresenter presenter) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * Keeps the list reference only. RecyclerView is not notified here, so callers must refresh
     * the adapter.
     */
    public void setItems(List<? extends ThemeAdapter.ThemeItem> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the presenter's getViewType and is then passed back to its
        // createViewHolder and bindViewHolder.
        return presenter.getViewType(position);
    }

    public RoleItemHolder createHolder(ViewGroup parent, int viewType) {
        return presenter.createViewHolder(parent, viewType);
    }

    public void bindHolder(RoleItemHolder holder, int position) {
        // The presenter receives the item itself and its view type, so it does not need the list.
        presenter.bindViewHolder(holder, position, items.get(position), getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        // Zero rows until setItems has been called.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast requires the presenter to build only RoleItemHolder instances.
        bindHolder((RoleItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
