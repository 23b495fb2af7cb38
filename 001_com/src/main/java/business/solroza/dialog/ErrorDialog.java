/*
 * Shows a failure in a dialog with one close button. The Throwable travels through the argument
 * bundle, is read back in readArguments, and decides both the title and the body text. Every
 * dismissal posts code 1 with true over RxBus, whether it comes from the button or from
 * cancelling.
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

import com.obnotro.utils.FormatUtils;

import java.net.SocketTimeoutException;

/**
 * 错误弹窗
 */
public class ErrorDialog extends BaseDialog implements View.OnClickListener {

    private String tag = ErrorDialog.class.getSimpleName();

    protected Button cancelButton;

    protected TextView titleView, contentView;

    private Throwable exception;

    public ErrorDialog() {

    }


    public static ErrorDialog newInstance(Throwable exception) {
        ErrorDialog dialog = new ErrorDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SOLROZA_HTTP_EXCEPTION", exception);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.error_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        titleView = (TextView) view.findViewById(R.id.dialog_title_textview);
        contentView = (TextView) view.findViewById(R.id.dialog_content_textview);
        cancelButton.setOnClickListener(this);
        // The title is the alert string only when the message equals the folder_can_not_download
        // text exactly. Any other message, including null, gets the error title.
        if (FormatUtils.getStringRes(R.string.folder_can_not_download).equals(exception.getMessage())) {
            titleView.setText(R.string.alert);
        } else {
            titleView.setText(R.string.error);
        }
        // A SocketTimeoutException shows the network_unavailable text instead of its own message;
        // any other throwable shows getMessage() as it is.
        contentView.setText(exception instanceof SocketTimeoutException ? FormatUtils.getStringRes(R.string.network_unavailable) : exception.getMessage());
    }

    @Override
    protected void readArguments() {
        Bundle bundle = getArguments();
        exception = (Throwable) bundle.getSerializable("SOLROZA_HTTP_EXCEPTION");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for button closes and cancels alike, so subscribers to code 1 hear of every close.
        super.onDismiss(dialog);
        RxBus.getInstance().post(1, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
        }
    }

}
