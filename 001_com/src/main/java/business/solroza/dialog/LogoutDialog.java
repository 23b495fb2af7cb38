/*
 * AlertDialog preset with code 26 for both answers, so subscribers get true for OK and false for
 * cancel under the same code.
 */
package business.solroza.dialog;

import android.os.Bundle;

/**
 * 登出拦截弹窗
 */

public class LogoutDialog extends AlertDialog {

    private  String tag = LogoutDialog.class.getSimpleName();

    public static LogoutDialog newInstance(String title, String content, String okText, String cancelText) {
        LogoutDialog dialog = new LogoutDialog();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_TITLE", title);
        bundle.putString("BUNDLE_CONTENT", content);
        bundle.putString("BUNDLE_OK_TEXT", okText);
        bundle.putString("BUNDLE_CANCEL_TEXT", cancelText);
        bundle.putInt("BUNDLE_OK_TAG", 26);
        bundle.putInt("BUNDLE_CANCEL_TAG", 26);
        dialog.setArguments(bundle);
        return dialog;
    }

}
