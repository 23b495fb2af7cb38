/*
 * Shows a bottom-anchored upload sheet with picture, video and document buttons and a row that
 * opens the upload list, labelled with the number of queued uploads. The count comes from
 * UploadDataHelper through queryAllCount. It posts the query to mHandler and delivers the result
 * as a what-0 message, which updates the label and enables the row only when the count is nonzero.
 * While the dialog is attached to its window, it registers a broadcast receiver for the
 * upload-number-change action and hands it mHandler. setEnable must be called before show, because
 * onStart applies it to the three upload buttons.
 */
package com.jd.solroza.dmv.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import business.solroza.R;

import com.jd.solroza.services.db.UploadDataHelper;

/**
 * 上传按钮dialog
 *
 */
public class FloatUploadDialog extends Dialog implements
        FloatUploadListener, View.OnClickListener {

    private Button uploadPicBtn;
    private Button uploadVideoBtn;
    private Button uploadDocBtn;

    private OnUploadPicListener onUploadPicListener;
    private OnUploadVideoListener onUploadVideoListener;
    private OnUploadDocListener onUploadDocListener;
    private OnUploadCatListListener onUploadCatListListener;
    private TextView uploadListCountTv;
    private LinearLayout uploadCatListLayout;
    /**
     * Defaults to true and is read only in onStart.
     */
    private boolean isEnable = true;
    /**
     * Non-null exactly while registered; the null checks in attach and detach allow only one
     * registration at a time.
     */
    UploadReceiver uploadCountReceiver = null;
    /**
     * Last count shown; it stays 0 until the first query result arrives.
     */
    private int listCount;
    private UploadDataHelper uploadDataHelper;

    public FloatUploadDialog(Context context) {
        super(context, R.style.FloatDialog);
        // Created with the dialog's context and used by queryAllCount.
        uploadDataHelper = new UploadDataHelper(context);
    }


    /**
     * Built with the no-argument constructor, so it uses the looper of the constructing thread; a
     * what-0 message carries a count in arg1.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    setListCount(msg.arg1);
                    // An empty queue disables the list row, so a tap on it does nothing; any
                    // positive count enables it again.
                    if (msg.arg1 == 0){
                        uploadCatListLayout.setEnabled(false);
                    }else {
                        uploadCatListLayout.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b2_0_float_upload_dialog);

        uploadPicBtn = (Button) findViewById(R.id.float_upload_pic_btn);
        uploadDocBtn = (Button) findViewById(R.id.float_upload_doc_btn);
        uploadVideoBtn = (Button) findViewById(R.id.float_upload_video_btn);

        uploadCatListLayout = (LinearLayout) findViewById(R.id.float_cat_upload_list_layout);
        uploadListCountTv = (TextView) findViewById(R.id.float_cat_upload_list_count);
        uploadDocBtn.setOnClickListener(this);
        uploadCatListLayout.setOnClickListener(this);
        uploadPicBtn.setOnClickListener(this);
        uploadVideoBtn.setOnClickListener(this);

        // Shows the stored count, 0 on first creation, until the query result replaces it.
        uploadListCountTv.setText(String.valueOf(listCount));

        // Must follow the findViewById calls, since the reply writes to the count label and the
        // list row.
        queryAllCount();
        Window dialog = this.getWindow();
        dialog.setWindowAnimations(R.style.FloatAmin);
        WindowManager.LayoutParams lp = dialog.getAttributes();

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;

        dialog.setAttributes(lp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        uploadDocBtn.setEnabled(isEnable);
        uploadPicBtn.setEnabled(isEnable);
        uploadVideoBtn.setEnabled(isEnable);

    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    /**
     * Writes to the label found in onCreate, so it must not run before onCreate.
     */
    public void setListCount(int listCount) {
        this.listCount = listCount;
        uploadListCountTv.setText(String.valueOf(listCount));
    }

    public int getListCount() {
        return listCount;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Prevents a second registration if the dialog is attached again without a detach in
        // between.
        if (uploadCountReceiver == null) {
            uploadCountReceiver = new UploadReceiver(mHandler);
            IntentFilter filter = new IntentFilter("com.jd.solroza.upload.number.change");
            getContext().registerReceiver(uploadCountReceiver, filter);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (uploadCountReceiver != null) {
            // Clearing the field after unregistering lets a later attach register again.
            getContext().unregisterReceiver(uploadCountReceiver);
            uploadCountReceiver = null;
        }
    }

    public void queryAllCount() {
        // The query runs on the handler's own thread rather than a background one, and the result
        // comes back through the same handler as a what-0 message.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                message.arg1 = uploadDataHelper.queryFileCount();
                mHandler.sendMessage(message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The upload-list row is a layout, not a button, but it dispatches here like the others;
        // none of these branches dismisses the dialog.
        switch (v.getId()) {
            case R.id.float_upload_pic_btn:
                if (onUploadPicListener != null) {
                    onUploadPicListener.onClick();
                }
                break;
            case R.id.float_upload_video_btn:
                if (onUploadVideoListener != null) {
                    onUploadVideoListener.onClick();
                }
                break;
            case R.id.float_upload_doc_btn:
                if (onUploadDocListener != null) {
                    onUploadDocListener.onClick();
                }
                break;
            case R.id.float_cat_upload_list_layout:
                if (onUploadCatListListener != null) {
                    onUploadCatListListener.onClick();
                }
                break;
        }

    }

    public void setOnUploadPicListener(OnUploadPicListener onUploadPicListener) {
        this.onUploadPicListener = onUploadPicListener;
    }

    public void setOnUploadDocListener(OnUploadDocListener onUploadDocListener) {
        this.onUploadDocListener = onUploadDocListener;
    }

    public void setOnUploadCatListListener(OnUploadCatListListener onUploadCatListListener) {
        this.onUploadCatListListener = onUploadCatListListener;
    }

    public void setOnUploadVideoListener(OnUploadVideoListener onUploadVideoListener) {
        this.onUploadVideoListener = onUploadVideoListener;
    }

}
