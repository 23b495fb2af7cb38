package com.chanven.lib.cptr.loadmore;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Stand-in for com.chanven.lib.cptr.loadmore.DefaultLoadMoreViewFooter (CommonPullToRefresh, not served): the footer row under the list. */
public class DefaultLoadMoreViewFooter {

    private TextView footerView;

    public View getView(ViewGroup parent, View.OnClickListener onClickLoadMore) {
        if (footerView == null) {
            footerView = new TextView(parent.getContext());
            footerView.setGravity(Gravity.CENTER);
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            footerView.setPadding(padding, padding, padding, padding);
            footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footerView.setOnClickListener(onClickLoadMore);
        }
        return footerView;
    }

    public void show(boolean hasMore) {
        if (footerView != null) {
            footerView.setText("点击加载更多");
            footerView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        }
    }

    public void showLoading() {
        if (footerView != null) {
            footerView.setText("正在加载中...");
        }
    }
}
