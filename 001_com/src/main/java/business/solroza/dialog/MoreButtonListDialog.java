/*
 * Shows a bottom sheet of file actions for one FileInfo. The file and a permission string arrive
 * through the bundle. onViewCreated enables the rename, move and copy buttons by asking
 * PrivilegeUtils about that permission, while the attribute and cancel buttons keep their layout
 * state. A tap posts the file over RxBus with one code per action, 16 to 19, and closes the sheet.
 */
package business.solroza.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import business.solroza.R;
import business.solroza.utils.PrivilegeUtils;
import business.solroza.utils.SurUtil;
import business.surdoc.utils.rxbus.RxBus;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.ShareFileInfo;

/**
 * 更多弹窗
 */

public class MoreButtonListDialog extends BaseDialog implements View.OnClickListener {

    private String tag = MoreButtonListDialog.class.getSimpleName();

    private Button renameButton, moveButton, copyButton, attributeButton, cancelButton;

    private FileInfo fileInfo;

    private String permission;

    public static MoreButtonListDialog newInstance(FileInfo fileInfo, String permission) {
        MoreButtonListDialog dialog = new MoreButtonListDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_FOLDER_OR_FILE", fileInfo);
        bundle.putString("BUNDLE_PERMISSION", permission);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes after super.onCreate so this bottom-sheet style replaces BaseDialog's style.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.surButtonListDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.button_list_filemore_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart; it is made full-width, as tall as its content,
        // pinned to the bottom and given a transparent background.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void readArguments() {
        Bundle bundle = getArguments();
        fileInfo = (FileInfo) bundle.getSerializable("BUNDLE_FOLDER_OR_FILE");
        // A missing permission reads as null and is passed to PrivilegeUtils as it is.
        permission = bundle.getString("BUNDLE_PERMISSION");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Calls super first so fileInfo and permission are read before the enable checks below use
        // them.
        super.onViewCreated(view, savedInstanceState);
        renameButton = (Button) view.findViewById(R.id.float_file_more_rename_btn);
        renameButton.setOnClickListener(this);
        // A disabled button receives no clicks, so onClick posts code 16 only when canRename
        // allowed it.
        renameButton.setEnabled(PrivilegeUtils.canRename(permission));
        moveButton = (Button) view.findViewById(R.id.float_file_more_move_btn);
        moveButton.setOnClickListener(this);
        if (SurUtil.isShareFile(fileInfo)) {
            ((ShareFileInfo) fileInfo).getIsRootSharefile();
        }
        // Move is enabled by PrivilegeUtils.canAccessFlag4 on the same permission string.
        moveButton.setEnabled(PrivilegeUtils.canAccessFlag4(permission));
        copyButton = (Button) view.findViewById(R.id.float_file_more_copy_btn);
        copyButton.setOnClickListener(this);
        copyButton.setEnabled(PrivilegeUtils.canCopy(permission));
        attributeButton = (Button) view.findViewById(R.id.float_file_more_attribute_btn);
        attributeButton.setOnClickListener(this);
        cancelButton = (Button) view.findViewById(R.id.float_file_more_cancel_btn);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.float_file_more_rename_btn:
                // Each action posts the same FileInfo, so only the code tells subscribers which
                // action was chosen.
                RxBus.getInstance().post(16, fileInfo);
                dismiss();
                break;
            case R.id.float_file_more_move_btn:
                RxBus.getInstance().post(17, fileInfo);
                dismiss();
                break;
            case R.id.float_file_more_copy_btn:
                RxBus.getInstance().post(18, fileInfo);
                dismiss();
                break;
            case R.id.float_file_more_attribute_btn:
                // Attributes is not gated by permission here, so code 19 can be posted for any
                // file.
                RxBus.getInstance().post(19, fileInfo);
                dismiss();
                break;
            case R.id.float_file_more_cancel_btn:
                dismiss();
                break;
        }

    }

}
