package org.holoeverywhere.app;

import android.content.Context;

/** Stand-in for org.holoeverywhere.app.ProgressDialog (HoloEverywhere, not served): Android's ProgressDialog. */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}
