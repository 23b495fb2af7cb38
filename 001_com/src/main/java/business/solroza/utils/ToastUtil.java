/*
 * Shows short, centered toasts through one shared Toast: the first call creates it with the given
 * context, and later calls only change its text and show it again, so a new message replaces the
 * visible one instead of queuing.
 */
package business.solroza.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;

    public static void showToast(Context context, String text) {
        // Empty or null text is shown as "--".
        if (TextUtils.isEmpty(text)) {
            text = "--";
        }
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void showToastById(Context context, int resId) {
        if (toast == null) {
            toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

}
