/*
 * Shows a bottom sheet with camera, pick and cancel buttons. Camera posts code 59 and pick posts
 * code 58 over RxBus, each with payload 1, and every button then closes the sheet. The dialog
 * takes no arguments, so readArguments is empty.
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
import business.surdoc.utils.rxbus.RxBus;

/**
 * 选择头像弹窗
 */

public class HeadPicButtonListDialog extends BaseDialog implements View.OnClickListener {

    private String tag = HeadPicButtonListDialog.class.getSimpleName();

    private Button cameraButton, pickButton;

    public static HeadPicButtonListDialog newInstance() {
        HeadPicButtonListDialog dialog = new HeadPicButtonListDialog();
        Bundle bundle = new Bundle();
        // An empty bundle still gives getArguments a non-null value, though this dialog reads
        // nothing from it.
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes after super.onCreate so this style replaces the surDialogStyle set by BaseDialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.surButtonListDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.button_list_head_pic_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog and its window exist by then. The window becomes
        // full-width, as tall as its content, pinned to the bottom and given a transparent
        // background.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void readArguments() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cameraButton = (Button) view.findViewById(R.id.float_head_pic_camera_btn);
        cameraButton.setOnClickListener(this);
        pickButton = (Button) view.findViewById(R.id.float_head_pic_pick_btn);
        pickButton.setOnClickListener(this);
        // The cancel button needs no field because it only closes the sheet.
        view.findViewById(R.id.float_cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.float_head_pic_camera_btn:
                RxBus.getInstance().post(59, 1);
                dismiss();
                break;
            case R.id.float_head_pic_pick_btn:
                RxBus.getInstance().post(58, 1);
                dismiss();
                break;
            case R.id.float_cancel_btn:
                dismiss();
                break;
        }
    }

}
