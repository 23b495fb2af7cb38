/*
 * Touch moves feed two gestures: a downward drag at the first row grows the header, and an upward
 * drag at the last row adds to pulledUp. On release the view fires onRefresh or load-more, or
 * resets the header. The refreshing and loading flags block new triggers until the owner calls
 * stopRefresh or stopLoadMore.
 */
package com.solroza.business.page.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView：在列表顶部下拉松手后调 onRefresh，在底部上拉松手（或开启自动加载时滚到底部）
 * 调 onLoadMore；下拉时顶部显示上次刷新时间。
 */
public class XListView extends ListView {
	private final TextView header;
	private final int pullDistance;
	private IXListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean autoLoadEnable = false;
	private boolean refreshing = false;
	private boolean loading = false;
	private float lastY = -1;
	private int headerHeight = 0;
	private float pulledUp = 0;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels, e.g. 120 px at density 2; both the header and the upward pull must
		// reach it by the time the finger is released.
		pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		setHeaderHeight(0);
		addHeaderView(header, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void setAutoLoadEnable(boolean enable) {
		autoLoadEnable = enable;
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setRefreshTime(String time) {
		header.setText(time);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
	}

	private void setHeaderHeight(int height) {
		headerHeight = height;
		header.setHeight(height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			if (listener != null) {
				listener.onDown();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// lastY is -1 after a release or before any down, so the first move then gives dy 0
			// instead of a jump from the previous gesture.
			float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
				// The header grows by half the finger move, so dragging 100 px adds 50 px and a
				// 120 px pullDistance needs 240 px. Once the header is open it also shrinks on
				// upward moves, but never below 0.
				setHeaderHeight(Math.max(0, headerHeight + (int) (dy / 2)));
			} else if (pullLoadEnable && !loading && getLastVisiblePosition() == getCount() - 1) {
				pulledUp = Math.max(0, pulledUp - dy);
			}
			break;
		// Any other action, including ACTION_UP, ACTION_CANCEL and multi-touch pointer actions,
		// ends the gesture.
		default:
			lastY = -1;
			// A header pulled to at least pullDistance starts a refresh and is held at exactly
			// pullDistance until stopRefresh. A shorter pull, or one with no listener, snaps back
			// to 0, and a running refresh keeps its header.
			if (!refreshing && headerHeight >= pullDistance && listener != null) {
				refreshing = true;
				setHeaderHeight(pullDistance);
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			if (pulledUp >= pullDistance) {
				startLoadMore();
			}
			pulledUp = 0;
			if (ev.getAction() == MotionEvent.ACTION_UP && listener != null) {
				listener.onUp();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (autoLoadEnable && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	private void startLoadMore() {
		// getCount includes the header, so with no data rows getCount equals getHeaderViewsCount
		// and nothing loads.
		if (pullLoadEnable && !loading && listener != null && getCount() > getHeaderViewsCount()) {
			loading = true;
			listener.onLoadMore();
		}
	}

	/**
	 * 列表的刷新、加载更多和按下、抬起
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		void onUp();

		void onDown();
	}
}
