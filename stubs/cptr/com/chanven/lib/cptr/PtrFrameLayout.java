package com.chanven.lib.cptr;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.chanven.lib.cptr.loadmore.DefaultLoadMoreViewFooter;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

/**
 * Stand-in for com.chanven.lib.cptr.PtrFrameLayout (CommonPullToRefresh, not served): ultra-ptr's pull-to-refresh
 * frame plus load-more: when its RecyclerView content is scrolled to the end, or its footer is clicked, it calls
 * the OnLoadMoreListener.
 */
public class PtrFrameLayout extends in.srain.cube.views.ptr.PtrFrameLayout {

    private OnLoadMoreListener onLoadMoreListener;
    private DefaultLoadMoreViewFooter footer;
    private RecyclerView list;
    private boolean loadMoreEnable;
    private boolean loadingMore;

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPtrHandler(final PtrHandler handler) {
        super.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(in.srain.cube.views.ptr.PtrFrameLayout frame, View content, View header) {
                return handler.checkCanDoRefresh(PtrFrameLayout.this, content, header);
            }

            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                handler.onRefreshBegin(PtrFrameLayout.this);
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setFooterView(DefaultLoadMoreViewFooter footer) {
        this.footer = footer;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        if (list == null && getContentView() instanceof RecyclerView) {
            list = (RecyclerView) getContentView();
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
            if (footer != null && list.getAdapter() instanceof RecyclerAdapterWithHF) {
                ((RecyclerAdapterWithHF) list.getAdapter()).addFooter(footer.getView(list, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMore();
                    }
                }));
            }
        }
        if (footer != null) {
            footer.show(enable);
        }
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        setLoadMoreEnable(hasMore);
    }

    private void loadMore() {
        if (loadMoreEnable && !loadingMore && !isRefreshing() && onLoadMoreListener != null) {
            loadingMore = true;
            if (footer != null) {
                footer.showLoading();
            }
            onLoadMoreListener.loadMore();
        }
    }
}
