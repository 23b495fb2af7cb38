/*
 * Creates the wifi-state alert shown before a transfer: newInstance picks a download or upload
 * title and question from isDownload, labels the OK button with the settings string, and stores
 * these with the OK and cancel tags in the arguments.
 */
package business.surdoc.dialog;

import android.os.Bundle;

import business.surdoc.R;
import business.surdoc.SurApplication;
import business.solroza.dialog.AlertDialog;

/**
 * 网络状态（wifi）弹出框
 */

public class NetworkAlertDialog extends AlertDialog {

    private String dialogTag = NetworkAlertDialog.class.getSimpleName();

    public static NetworkAlertDialog newInstance(boolean isDownload){
        NetworkAlertDialog dialog = new NetworkAlertDialog();
        Bundle args = new Bundle();

        // The strings come from the application instance, so the factory works before the dialog
        // has any context of its own.
        args.putString("BUNDLE_TITLE", isDownload ? SurApplication.getInstance().getString(R.string.download) : SurApplication.getInstance().getString(R.string.upload));
        args.putString("BUNDLE_CONTENT",isDownload ? SurApplication.getInstance().getString(R.string.is_download_wifi_state_continue) : SurApplication.getInstance().getString(R.string.is_upload_wifi_state_continue));

        args.putString("BUNDLE_OK_TEXT", SurApplication.getInstance().getString(R.string.settings));

        args.putInt("BUNDLE_OK_TAG",  40);
        args.putInt("BUNDLE_CANCEL_TAG",  41);

        dialog.setArguments(args);
        return dialog;
    }

}
