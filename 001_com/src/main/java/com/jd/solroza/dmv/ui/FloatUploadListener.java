/*
 * Groups the four no-argument tap callbacks to which FloatUploadDialog forwards its upload buttons
 * and its list row.
 */
package com.jd.solroza.dmv.ui;

public interface FloatUploadListener {
    interface OnUploadVideoListener {
        void onClick();
    }

    interface OnUploadCatListListener {
        void onClick();
    }

    interface OnUploadDocListener {
        void onClick();
    }

    interface OnUploadPicListener {
        void onClick();
    }
}
