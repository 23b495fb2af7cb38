/*
 * Shows a two-button confirmation dialog whose texts and event codes come from the argument
 * bundle, and reports the answer over RxBus. newInstance packs the arguments.
 * BaseDialog.onViewCreated calls readArguments before this class's onViewCreated fills the views,
 * so the fields are set by the time they are shown. OK posts okTag with true. The cancel button, a
 * back press or another cancel posts cancelTag with false, and then the dialog closes.
 */
package business.solroza.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import business.solroza.R;
import business.surdoc.utils.rxbus.RxBus;

/**
 * 弹窗
 */

public class AlertDialog extends BaseDialog implements View.OnClickListener {

    private String tag = AlertDialog.class.getSimpleName();

    protected int okTag, cancelTag;

    protected String title, content, okText, cancelText;

    protected Button okButton, cancelButton;

    protected TextView titleView, contentView;

    public AlertDialog() {
    }

    /**
     * Both tags are stored even when they are equal. Subscribers can then tell OK from cancel only
     * by the boolean payload, as LogoutDialog does with 26 for both.
     */
    public static AlertDialog newInstance(String title, String content, String okText, String cancelText, int okTag, int cancelTag) {
        AlertDialog dialog = new AlertDialog();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_TITLE", title);
        bundle.putString("BUNDLE_CONTENT", content);
        bundle.putString("BUNDLE_OK_TEXT", okText);
        bundle.putString("BUNDLE_CANCEL_TEXT", cancelText);
        bundle.putInt("BUNDLE_OK_TAG", okTag);
        bundle.putInt("BUNDLE_CANCEL_TAG", cancelTag);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alert_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run first: the base call reads the arguments into the fields used by the setText
        // calls below, and without it they would all still be null.
        super.onViewCreated(view, savedInstanceState);
        okButton = (Button) view.findViewById(R.id.ok_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        titleView = (TextView) view.findViewById(R.id.dialog_title_textview);
        contentView = (TextView) view.findViewById(R.id.dialog_content_textview);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        titleView.setText(title);
        contentView.setText(content);
        okButton.setText(okText);
        cancelButton.setText(cancelText);
    }

    @Override
    protected void readArguments() {
        Bundle bundle = getArguments();
        // Bundle.getString with a default also falls back when the stored value is null, so
        // newInstance(null, ...) shows the alert string. Content has no fallback, and a missing
        // tag reads as 0.
        title = bundle.getString("BUNDLE_TITLE", getString(R.string.alert));
        content = bundle.getString("BUNDLE_CONTENT");
        okText = bundle.getString("BUNDLE_OK_TEXT", getString(R.string.ok));
        cancelText = bundle.getString("BUNDLE_CANCEL_TEXT", getString(R.string.cancel));
        okTag = bundle.getInt("BUNDLE_OK_TAG");
        cancelTag = bundle.getInt("BUNDLE_CANCEL_TAG");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button: {
                onOkClick();
                dismiss();
                break;
            }
            case R.id.cancel_button:
                onCancelClick();
                dismiss();
        }
    }

    protected void onOkClick() {
        RxBus.getInstance().post(okTag, true);
    }

    protected void onCancelClick() {
        RxBus.getInstance().post(cancelTag, false);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs only when the dialog is cancelled, such as by a back press, and not after dismiss()
        // from a button. A cancel click therefore does not post cancelTag a second time.
        super.onCancel(dialog);
        onCancelClick();
    }
}
