/*
 * Shows a bottom-anchored, full-width sheet with a document button, an authority button and a
 * cancel button. onCreate inflates the layout, wires all three buttons to onClick and sizes the
 * window. onClick forwards the first two taps to optional callbacks registered through the setters
 * and dismisses on cancel. Callbacks are read at tap time, so they can be set before or after
 * show().
 */
package com.jd.solroza.dmv.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import business.solroza.R;

/**
 * 分享菜单dialog
 *
 */
public class FloatFileShareDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "FloatShareDialog";

    private Button docBtn;
    private Button authorityBtn;
    private Button cancelBtn;

    /**
     * Both callbacks are optional; a null one makes its button a no-op, and neither button
     * dismisses the dialog.
     */
    private OnDocClickListener onDocClickListener;
    private OnAuthorityClickListener onAuthorityClickListener;

    public FloatFileShareDialog(Context context) {
        super(context, R.style.FloatShareDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b2_0_float_share_dialog);

        docBtn = (Button) findViewById(R.id.float_share_doc_btn);
        authorityBtn = (Button) findViewById(R.id.float_share_authority_btn);
        cancelBtn = (Button) findViewById(R.id.float_share_cancel_btn);

        docBtn.setOnClickListener(this);
        authorityBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // An outside tap cancels the sheet, matching the cancel button.
        this.setCanceledOnTouchOutside(true);

        // Layout params are applied after setContentView so the full width and bottom gravity take
        // effect on the created window.
        Window dialog = this.getWindow();
        WindowManager.LayoutParams lp = dialog.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.setWindowAnimations(R.style.FloatAmin);
        dialog.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Only the doc branch logs, and only after its callback has run.
        switch (v.getId()) {
            case R.id.float_share_doc_btn:
                if (onDocClickListener != null) {
                    onDocClickListener.onClick();
                    Log.d(TAG, "ondo");
                }
                break;
            case R.id.float_share_authority_btn:
                if (onAuthorityClickListener != null) {
                    onAuthorityClickListener.onClick();
                }
                break;
            case R.id.float_share_cancel_btn:
                this.dismiss();
                break;
        }
    }


    public void setOnDocClickListener(OnDocClickListener onDocClickListener) {
        this.onDocClickListener = onDocClickListener;
    }

    /**
     * Replaces any earlier authority callback; passing null turns the button's action off.
     */
    public void setOnAuthorityClick(OnAuthorityClickListener onAuthorityClickListener) {
        this.onAuthorityClickListener = onAuthorityClickListener;
    }

    public interface OnAuthorityClickListener {
        void onClick();
    }

    public interface OnDocClickListener {
        void onClick();
    }
}
