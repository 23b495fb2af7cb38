/*
 * Declares the action string and a static index field for an upload error broadcast; onReceive
 * takes no action.
 */
package com.jd.solroza.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UploadErrorRecevicer extends BroadcastReceiver {


    public static final String UPLOAD_ERROR_RECEVICER = "com.jd.solroza.upload.error_password" ;

    public static int index = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
