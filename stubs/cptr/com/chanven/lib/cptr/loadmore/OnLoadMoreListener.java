package com.chanven.lib.cptr.loadmore;

/** Stand-in for com.chanven.lib.cptr.loadmore.OnLoadMoreListener (CommonPullToRefresh, not served). */
public interface OnLoadMoreListener {

    void loadMore();
}
