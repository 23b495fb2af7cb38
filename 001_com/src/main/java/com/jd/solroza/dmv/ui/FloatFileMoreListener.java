/*
 * Groups the five no-argument tap callbacks to which FloatFileMoreDialog forwards its action
 * buttons, one interface per button.
 */
package com.jd.solroza.dmv.ui;

public interface FloatFileMoreListener {

    interface OnLockListener {
        void onClick();
    }

    interface OnCatHistoryVersionListener {
        void onClick();
    }

    interface OnRenameListener {
        void onClick();
    }

    interface OnMoveListener {
        void onClick();
    }

    interface OnCopyListener {
        void onClick();
    }
}
