/*
 * Asks whether to delete a role. The RoleInfo passed to newInstance is read back in readArguments
 * and, on OK, posted over RxBus with code 53 before the dialog closes. The texts come from string
 * resources, not from arguments. Neither the cancel button nor cancelling posts anything.
 */
package business.solroza.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import business.solroza.R;
import business.surdoc.utils.rxbus.RxBus;

import com.obnotro.bean3.RoleInfo;
import com.obnotro.utils.FormatUtils;

/**
 * 删除角色弹窗
 */

public class DeleteRoleDialog extends BaseDialog implements View.OnClickListener {

    protected Button okButton, cancelButton;

    protected TextView titleView, contentView;

    private RoleInfo roleInfo;

    private String tag = DeleteRoleDialog.class.getSimpleName();

    public static DeleteRoleDialog newInstance(RoleInfo roleInfo) {
        DeleteRoleDialog dialog = new DeleteRoleDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_ROLE", roleInfo);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycle_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // BaseDialog runs readArguments here, so roleInfo is set before any click can post it.
        super.onViewCreated(view, savedInstanceState);
        okButton = (Button) view.findViewById(R.id.ok_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        titleView = (TextView) view.findViewById(R.id.dialog_title_textview);
        contentView = (TextView) view.findViewById(R.id.dialog_content_textview);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        titleView.setText(R.string.alert);
        // Lets the confirmation text wrap over several lines.
        contentView.setSingleLine(false);
        contentView.setText(FormatUtils.getStringRes(R.string.is_delete_role));
        // Only the OK text is set; the cancel button keeps the text the layout gives it.
        okButton.setText(R.string.ok);
    }

    @Override
    protected void readArguments() {
        Bundle bundle = getArguments();
        roleInfo = (RoleInfo) bundle.getSerializable("BUNDLE_ROLE");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button: {
                // Posts the role read from the arguments with code 53, then closes the dialog.
                RxBus.getInstance().post(53, roleInfo);
                dismiss();
                break;
            }
            case R.id.cancel_button:
                dismiss();
        }
    }
}
