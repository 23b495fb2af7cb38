/*
 * Only CENTER shifts a row here; any other justify value, such as FLEX_END or SPACE_BETWEEN, lays
 * out like FLEX_START. Every item is also bound and placed on each layout pass, unlike flexbox,
 * which honours all its justify modes and lays out only the items near the visible area.
 */
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.google.android.flexbox.FlexboxLayoutManager (flexbox for android.support's RecyclerView, not
 * served): lays the items out in rows that wrap at the width, each row placed as setJustifyContent says
 * (JustifyContent.FLEX_START or CENTER), and scrolls vertically.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private int justifyContent = JustifyContent.FLEX_START;
    private int scrollOffset;
    private int contentHeight;

    public FlexboxLayoutManager(Context context) {
        setAutoMeasureEnabled(true);
    }

    public void setJustifyContent(@JustifyContent int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        int top = getPaddingTop();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getItemWidth(view);
            if (!row.isEmpty() && rowWidth + w > width) {
                layoutRow(row, left, width - rowWidth, top - scrollOffset);
                top += rowHeight;
                row.clear();
                rowWidth = 0;
                rowHeight = 0;
            }
            row.add(view);
            rowWidth += w;
            rowHeight = Math.max(rowHeight, getItemHeight(view));
        }
        layoutRow(row, left, width - rowWidth, top - scrollOffset);
        contentHeight = top + rowHeight + getPaddingBottom();
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
    }

    private void layoutRow(List<View> row, int left, int free, int top) {
        int x = left + (justifyContent == JustifyContent.CENTER ? Math.max(free, 0) / 2 : 0);
        for (View view : row) {
            int w = getItemWidth(view);
            layoutDecoratedWithMargins(view, x, top, x + w, top + getItemHeight(view));
            x += w;
        }
    }

    private int getItemWidth(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    private int getItemHeight(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int delta = dy > 0 ? Math.min(dy, Math.max(0, contentHeight - getHeight() - scrollOffset)) : Math.max(dy, -scrollOffset);
        scrollOffset += delta;
        offsetChildrenVertical(-delta);
        return delta;
    }
}
