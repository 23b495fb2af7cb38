/*
 * Shows a dialog of upload actions for one folder, pinned to the bottom of the screen. Each button
 * posts the folder on RxBus under the tag for its action and then dismisses the dialog. The four
 * upload buttons are disabled when PrivilegeUtils.canUpload rejects the folder, while the upload
 * list entry stays usable.
 */
package business.surdoc.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import business.solroza.dialog.BaseDialog;
import business.solroza.utils.PrivilegeUtils;
import business.surdoc.R;
import business.surdoc.utils.rxbus.RxBus;

import com.obnotro.bean3.FileInfo;

/**
 * 上传按钮弹窗：选上传图片（tag 10）、视频（11）、文档（12）、拍照上传（13）或查看上传列表（14），发出目标文件夹
 */
public class UploadArgsBuilder extends BaseDialog implements View.OnClickListener {

    private FileInfo folder;

    public static UploadArgsBuilder newInstance(FileInfo folder) {
        UploadArgsBuilder dialog = new UploadArgsBuilder();
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_FOLDER", folder);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b2_0_float_upload_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is done in onStart, after the dialog and its window exist. The window is set to
        // full width, the height of its content, and gravity at the bottom.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    protected void readArguments() {
        // The folder is passed on exactly as read, both to canUpload and in every posted event.
        folder = (FileInfo) getArguments().getSerializable("BUNDLE_FOLDER");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Decided once when the view is built; the folder's rights are not checked again on click.
        boolean canUpload = PrivilegeUtils.canUpload(folder);
        for (int id : new int[]{R.id.float_upload_pic_btn, R.id.float_upload_video_btn, R.id.float_upload_doc_btn, R.id.float_upload_camera_btn}) {
            View button = view.findViewById(id);
            button.setEnabled(canUpload);
            button.setOnClickListener(this);
        }
        // Always enabled, whatever canUpload says.
        view.findViewById(R.id.float_cat_upload_list_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Disabled buttons receive no clicks, so only the allowed upload actions reach this
        // switch.
        switch (v.getId()) {
            case R.id.float_upload_pic_btn:
                RxBus.getInstance().post(10, folder);
                break;
            case R.id.float_upload_video_btn:
                RxBus.getInstance().post(11, folder);
                break;
            case R.id.float_upload_doc_btn:
                RxBus.getInstance().post(12, folder);
                break;
            case R.id.float_upload_camera_btn:
                RxBus.getInstance().post(13, folder);
                break;
            case R.id.float_cat_upload_list_layout:
                RxBus.getInstance().post(14, folder);
                break;
        }
        // Dismisses after any click, including one whose id matches no case.
        dismiss();
    }
}
