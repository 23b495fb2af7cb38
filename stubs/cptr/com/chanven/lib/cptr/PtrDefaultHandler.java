package com.chanven.lib.cptr;

import android.view.View;

/** Stand-in for com.chanven.lib.cptr.PtrDefaultHandler (CommonPullToRefresh, not served), on ultra-ptr's. */
public abstract class PtrDefaultHandler implements PtrHandler {

    /** True when the content is scrolled to its top, so a pull down may start a refresh. */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
