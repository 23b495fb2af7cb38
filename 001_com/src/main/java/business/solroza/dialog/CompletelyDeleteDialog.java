/*
 * Confirms deletion of one file. It reuses AlertDialog's texts and buttons but carries a FileInfo,
 * posts it with code 31 on OK, and posts nothing on cancel.
 */
package business.solroza.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import business.solroza.R;
import business.surdoc.utils.rxbus.RxBus;

import com.obnotro.bean3.FileInfo;

/**
 * 彻底删除文件弹窗
 */

public class CompletelyDeleteDialog extends AlertDialog {

    private FileInfo fileInfo;

    private String tag = CompletelyDeleteDialog.class.getSimpleName();

    public static CompletelyDeleteDialog newInstance(FileInfo fileInfo, String title, String content, String okText, String cancelText) {
        CompletelyDeleteDialog dialog = new CompletelyDeleteDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_FOLDER_OR_FILE", fileInfo);
        bundle.putString("BUNDLE_TITLE", title);
        bundle.putString("BUNDLE_CONTENT", content);
        bundle.putString("BUNDLE_OK_TEXT", okText);
        bundle.putString("BUNDLE_CANCEL_TEXT", cancelText);
        // OK and cancel share code 31. Only OK posts, and its payload is the FileInfo rather than
        // a boolean.
        bundle.putInt("BUNDLE_OK_TAG", 31);
        bundle.putInt("BUNDLE_CANCEL_TAG", 31);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout must contain the four ids AlertDialog.onViewCreated looks up, or those
        // lookups return null and the calls on them fail.
        return inflater.inflate(R.layout.recycle_dialog_layout, container, false);
    }

    @Override
    protected void readArguments() {
        // Calls super first so the title, texts and tags are filled before the file is read.
        super.readArguments();
        Bundle bundle = getArguments();
        fileInfo = (FileInfo) bundle.getSerializable("BUNDLE_FOLDER_OR_FILE");
    }

    /**
     * Empty, so neither the cancel button nor AlertDialog.onCancel posts anything for this dialog.
     */
    @Override
    protected void onCancelClick() {

    }

    @Override
    protected void onOkClick() {
        RxBus.getInstance().post(okTag, fileInfo);
    }
}
