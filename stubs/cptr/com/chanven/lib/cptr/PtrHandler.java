package com.chanven.lib.cptr;

import android.view.View;

/** Stand-in for com.chanven.lib.cptr.PtrHandler (CommonPullToRefresh, not served): the refresh callback. */
public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
