/*
 * Asks the user to confirm removing an upload record. The record travels in the dialog arguments
 * and is read back with the others; on OK it is posted on RxBus, and cancel posts nothing.
 */
package business.solroza.dialog;

import android.os.Bundle;

import business.surdoc.utils.rxbus.RxBus;

import com.obnotro.upload.bean.UploadRecord;

/**
 * 删除上传记录确认弹窗，确定时发出该记录（tag 31）
 */
public class ConfirmDialog extends AlertDialog {

    private UploadRecord record;

    public static ConfirmDialog newInstance(UploadRecord record, String title, String content, String okText, String cancelText) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_RECORD", record);
        bundle.putString("BUNDLE_TITLE", title);
        bundle.putString("BUNDLE_CONTENT", content);
        bundle.putString("BUNDLE_OK_TEXT", okText);
        bundle.putString("BUNDLE_CANCEL_TEXT", cancelText);
        bundle.putInt("BUNDLE_OK_TAG", 31);
        bundle.putInt("BUNDLE_CANCEL_TAG", 31);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        record = (UploadRecord) getArguments().getSerializable("BUNDLE_RECORD");
    }

    @Override
    protected void onCancelClick() {

    }

    @Override
    protected void onOkClick() {
        // The payload is the record restored from the arguments, so subscribers learn which upload
        // record was confirmed.
        RxBus.getInstance().post(okTag, record);
    }
}
