/*
 * Asks the user for an email address and mails a share link, taken from the intent extra
 * "shareLinktoMail", through the DMV controller, then closes itself. onCreate opens a
 * non-cancelable input dialog. An invalid entry shows a toast and reopens the dialog, while a
 * valid one starts the mail request with the activity's handler. The handler reacts to codes in
 * msg.arg1 by showing or removing the wait dialog, showing an error dialog, or showing a success
 * toast and finishing.
 */
package com.jd.solroza.dmv.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import business.solroza.R;

import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaException;
import com.jd.util.StringUtil;
import com.jd.util.T;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;

public class MailShareLinkActivity extends Activity {

    /**
     * Managed dialog ids for showDialog and removeDialog; onCreateDialog builds the dialog that
     * matches each id.
     */
    private static final int DIALOG_WAIT = 1;

    private static final int DIALOG_ERROR = 10000;

    private ProgressDialog pd;

    /**
     * Read by the DIALOG_ERROR dialog for its title and message; the handler replaces it with
     * SolrozaException(0) before showing that dialog.
     */
    private SolrozaException exception;

    private AlertDialog alert;

    /**
     * Created while the activity is constructed, so it runs messages on that thread's looper. It
     * switches on arg1, not on what, and ignores codes it does not list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
            case 1003:
                showDialog(DIALOG_WAIT);
                break;
            case 1005:
                removeDialog(DIALOG_WAIT);
                break;
            case 1006:
                removeDialog(DIALOG_WAIT);
                exception = new SolrozaException(0);
                showDialog(DIALOG_ERROR);
                break;
            // Success path: drop the spinner, show a toast and close the activity.
            case 1090: {
                removeDialog(DIALOG_WAIT);
                T.show(MailShareLinkActivity.this, R.string.dialog_share_mail_success);
                finish();
                break;
            }
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.copysharelinkactivity);
        // getActionBar exists only from Honeycomb on, hence the version check and the NewApi
        // suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = this.getActionBar();
            actionBar.hide();
        }
        String shareLink = getIntent().getStringExtra("shareLinktoMail");
        // If the extra is absent, shareLink is null and is passed on unchanged.
        getMailAddress(shareLink);
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        switch (id) {
        case DIALOG_WAIT:
            // A new ProgressDialog is built each time, because the handler removes the dialog
            // rather than hiding it, so every showDialog call creates it again.
            pd = new ProgressDialog(this);
            // spinner style
            pd.setProgressStyle(0);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCanceledOnTouchOutside(true);
            // Cancelling the spinner, for example with a tap outside, asks the controller to
            // cancel its running request.
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ServiceContainer.getInstance().getDMVController(MailShareLinkActivity.this).cancel();
                }
            });
            dialog = pd;
            break;
        case DIALOG_ERROR:
            // This fallback ensures the builder below always has an exception to read the title
            // and message from.
            if (exception == null)
                exception = new SolrozaException(0);
            alert = new AlertDialog.Builder(new ContextThemeWrapper(MailShareLinkActivity.this, R.style.ErrorDialog))
                    .setIcon(R.drawable.ic_dialog_alert).setTitle(exception.getErrorName())
                    .setMessage(exception.getErrorMsgId()).setPositiveButton(R.string.Close, null).create();
            // Closing the error dialog in any way ends the activity.
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });

            dialog = alert;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Builds and shows a new input dialog on each call; the OK handler calls it again to prompt
     * once more after a bad address.
     */
    private void getMailAddress(final String shareLink) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.mail_share_dialog, null);
        dialog.setView(layout);
        dialog.setTitle(getString(R.string.signup_hint_email));
        dialog.setIcon(android.R.drawable.ic_menu_edit);
        final EditText mailEditText = (EditText) layout.findViewById(R.id.share_mail);
        dialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String mailAddress = mailEditText.getText().toString();
                // For empty or malformed input, as judged by StringUtil.isEmail, it shows a hint
                // toast and then opens a new dialog, since pressing the positive button has
                // already closed this one.
                if (mailAddress.equals("") || !StringUtil.isEmail(mailAddress)) {
                    T.show(MailShareLinkActivity.this, R.string.dialog_share_mail);
                    getMailAddress(shareLink);
                } else {
                    // The controller reports progress through the handler with the arg1 codes
                    // handled above.
                    ServiceContainer.getInstance().getDMVController(MailShareLinkActivity.this)
                            .mailShareLink(mailAddress, shareLink, handler);
                }
            }
        });

        dialog.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MailShareLinkActivity.this.finish();
            }
        });
        AlertDialog alertDialog = dialog.create();
        // Neither a touch outside nor the back key closes this prompt, so the user must press OK
        // or Cancel.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
