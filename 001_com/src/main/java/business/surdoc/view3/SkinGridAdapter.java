/*
 * Grid of skins where the presenter decides each position's view type and creates and binds the
 * holders; the adapter only keeps the list.
 */
package business.surdoc.view3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import business.surdoc.presenter3.SkinAdapter;
import business.surdoc.presenter3.SkinPresenter;

import java.util.List;

/**
 * 皮肤网格，条目由 SkinPresenter 创建和绑定
 */
public class SkinGridAdapter extends RecyclerView.Adapter<SkinViewHolder> {

    private final SkinPresenter presenter;
    private List<SkinAdapter.SkinItem> skins;

    public SkinGridAdapter(Context context, SkinPresenter presenter) {
        // The context is not kept.
        this.presenter = presenter;
    }

    public void setData(List<SkinAdapter.SkinItem> skins) {
        // Does not notify the RecyclerView.
        this.skins = skins;
    }

    @Override
    public int getItemViewType(int position) {
        return presenter.getViewType(position);
    }

    @Override
    public int getItemCount() {
        // Zero until setData is given a list.
        return skins == null ? 0 : skins.size();
    }

    @Override
    public SkinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return presenter.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SkinViewHolder holder, int position) {
        // The view type is asked for again here and passed on, so binding matches the holder
        // created for that type.
        presenter.bindViewHolder(holder, position, skins.get(position), getItemViewType(position));
    }
}
