/*
 * Shows a list as cards, each with a title container and a content container that the presenter
 * fills, reusing the child already there. A tap on the title's bt_open view expands that card and
 * collapses any other; one expanded position tracks this. refreshItem updates visible cards in
 * place without rebinding. attachRecyclerView must be called first for refreshing and scrolling to
 * act.
 */
package business.surdoc.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import business.surdoc.R;
import business.solroza.presenter3.ListViewHolderPresenter;

import java.util.List;

/**
 * 卡片式列表：每项一个标题视图和一个展开后才显示的操作视图，两者都由 presenter 填充
 * （fillItem / fillContentItem）。点标题上的 bt_open 展开或收起该项，同一时间只展开一项。
 */
public abstract class CardListAdapter<T> extends RecyclerView.Adapter<CardListAdapter.CardHolder> {

    protected final Context context;
    protected List<? extends T> items;
    protected ListViewHolderPresenter<T> presenter;
    protected RecyclerView recyclerView;
    /**
     * -1 means no card is expanded.
     */
    private int expandedPosition = -1;

    protected CardListAdapter(Context context, List<? extends T> items, ListViewHolderPresenter<T> presenter) {
        this.context = context;
        this.items = items;
        this.presenter = presenter;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    protected void replaceItems(List<? extends T> items) {
        this.items = items;
        // Positions from the old list mean nothing in the new one, so the expansion is cleared;
        // the RecyclerView is not notified here.
        this.expandedPosition = -1;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(context)
                .inflate(R.layout.activity_listviews_expandablelistitem_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        T item = items.get(position);
        // The current child is passed in so the presenter can reuse it rather than inflate a new
        // one.
        View titleView = presenter.fillItem(context, position, holder.title.getChildAt(0), holder.title, item, null);
        setChild(holder.title, titleView);
        View contentView = presenter.fillContentItem(context, position, holder.content.getChildAt(0), holder.content, item, null);
        setChild(holder.content, contentView);
        // Content shows only for the expanded card, and only if the presenter returned a view for
        // it.
        holder.content.setVisibility(position == expandedPosition && contentView != null ? View.VISIBLE : View.GONE);

        View openButton = titleView == null ? null : titleView.findViewById(R.id.bt_open);
        if (openButton != null) {
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, since items may have moved after this
                    // bind.
                    toggle(holder.getAdapterPosition());
                }
            });
        }
    }

    /**
     * A null child empties the container, and a child already in place is left alone. Otherwise
     * the child is first detached from any old parent, because Android refuses to add a view that
     * still has a parent.
     */
    private void setChild(ViewGroup parent, View child) {
        if (child == null) {
            parent.removeAllViews();
            return;
        }
        if (parent.getChildAt(0) == child) {
            return;
        }
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        parent.removeAllViews();
        parent.addView(child);
    }

    private void toggle(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Tapping the expanded card collapses it: with card 2 expanded, a tap on 2 gives -1, and a
        // tap on 5 after that gives 5.
        expandedPosition = expandedPosition == position ? -1 : position;
        // A full rebind hides the previously expanded card as well as showing the new one.
        notifyDataSetChanged();
        if (expandedPosition != -1 && recyclerView != null) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /** 让 presenter 刷新某一项已显示的标题和操作视图（如上传进度） */
    protected void refreshItem(int position, Object data) {
        // Only cards currently on screen are refreshed; the others are skipped. Either child
        // passed on may be null when its container is empty.
        if (recyclerView == null) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (!(viewHolder instanceof CardHolder)) {
            return;
        }
        CardHolder holder = (CardHolder) viewHolder;
        presenter.refreshItem(context, position, holder.title.getChildAt(0), data);
        presenter.refreshItem(context, position, holder.content.getChildAt(0), data);
    }

    public static class CardHolder extends RecyclerView.ViewHolder {
        final ViewGroup title;
        final ViewGroup content;

        CardHolder(View itemView) {
            super(itemView);
            title = (ViewGroup) itemView.findViewById(R.id.activity_expandablelistitem_card_title);
            content = (ViewGroup) itemView.findViewById(R.id.activity_expandablelistitem_card_content);
        }
    }
}
