/*
 * Shows one non-cancelable error dialog for a CreateFileException passed in the launching intent
 * under the "error" key. The dialog's title and message come from string resource ids carried by
 * the exception, and its close button finishes the activity.
 */
package com.jd.solroza.upload;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import business.solroza.R;

import com.actionbarsherlock.app.SherlockActivity;
import com.jd.solroza.dmv.ui.MyAlertDialog;
import com.jd.solroza.sync.createfile.CreateFileException;

public class UploadErrorActivity extends SherlockActivity {

    private CreateFileException exception ;
    private final int DIALOG_ERROR = 103;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The exception must be in the intent, because onCreateDialog reads its ids straight away.
        exception = (CreateFileException) this.getIntent().getSerializableExtra("error") ;
        // Uses the managed-dialog API, so onCreateDialog builds the dialog when it is first shown.
        showDialog(DIALOG_ERROR);
    }

    @Deprecated
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ERROR:
                final MyAlertDialog dialog1 = new MyAlertDialog(this);
                dialog = dialog1 ;
                dialog1.setTitle(getString(exception.getErrorName()));
                dialog1.setMessage(getString(exception.getErrorMsgId()));
                dialog1.setCancelButton(getString(R.string.Close) ,new MyAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onClick() {
                       finish();
                    }
                });
                // Neither back nor outside taps dismiss the dialog, which leaves the close button
                // as the way out while it is shown.
                dialog1.setCancelable(false);
                dialog1.setCanceledOnTouchOutside(false);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the event still goes on to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
