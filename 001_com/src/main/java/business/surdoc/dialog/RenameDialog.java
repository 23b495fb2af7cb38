/*
 * Lets the user rename a file or folder and posts the new name through RxBus. The item comes from
 * newInstance through the arguments and must be restored by readArguments before onViewCreated,
 * which uses it for the title, the hint and the starting text. A tap on the field's right-hand
 * icon clears the text, and the keyboard is toggled shortly after the dialog resumes. OK keeps the
 * dialog open with its controls locked until handleError is called, which unlocks them and shows
 * any message it receives under the field.
 */
package business.surdoc.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import business.surdoc.R;
import business.solroza.utils.SurUtil;
import business.surdoc.utils.rxbus.RxBus;

import com.obnotro.bean3.FileInfo;
import business.solroza.dialog.BaseDialog;

/**
 * 重命名文件夹/文件的弹出框
 */

public class RenameDialog extends BaseDialog implements View.OnClickListener{

    private String dialogTag = RenameDialog.class.getSimpleName();

    /**
     * 标题
     */
    private TextView titleView;

    private EditText editText;

    private Button okButton;
    private Button cancelButton;

    private TextInputLayout inputLayout;

    /**
     * The item being renamed; it is posted back unchanged together with the typed name.
     */
    private FileInfo folderInfo;

    /**
     * 操作类型 0: 重命名 1: 新建文件夹
     */
    private int operationType = 0;

    public static RenameDialog newInstance(FileInfo folderOrFile){
        RenameDialog dialog = new RenameDialog();
        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_FOLDER_OR_FILE", folderOrFile);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rename_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        okButton = (Button) view.findViewById(R.id.ok_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        titleView = (TextView) view.findViewById(R.id.dialog_title_textview);
        inputLayout = (TextInputLayout) view.findViewById(R.id.dialog_textInputLayout);
        inputLayout.setHintEnabled(false);
        editText = (EditText) view.findViewById(R.id.dialog_editText);
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 右边的删除图标
                Drawable drawable = editText.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable == null) {
                    return false;
                }
                //如果不是抬起事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Index 2 of getCompoundDrawables is the right drawable. A release counts as a tap
                // on the icon when x is past width − right padding − icon width. With 400, 16 and
                // 40 the edge is 344, so x 360 clears the text and x 300 does not.
                if (event.getX() > editText.getWidth()- editText.getPaddingRight()-drawable.getIntrinsicWidth()){
                    // 清空输入框
                    editText.setText("");
                }
                // Always false, so the EditText still processes the touch, moving the cursor and
                // taking focus.
                return false;
            }
        });

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // A single isFile test picks both the title and the hint; anything that is not a file gets
        // the folder texts.
        titleView.setText(SurUtil.isFile(folderInfo) ? R.string.rename_file : R.string.rename_folder);
        editText.setHint(SurUtil.isFile(folderInfo) ? R.string.dialog_rename_file_message_hint : R.string.dialog_rename_folder_message_hint);
        // The field starts from the current name as returned by getFileName2.
        editText.setText(SurUtil.getFileName2(folderInfo));
        okButton.setTag(R.string.ok);

        editText.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Toggles, rather than shows, the keyboard 500 ms after resume; if the keyboard is already
        // visible, the call hides it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    @Override
    public void handleError(Throwable throwable) {
        super.handleError(throwable);
        // Undoes the lock applied by onClick. Only a non-empty message turns the error line on;
        // null, as onClick passes, switches it off.
        okButton.setEnabled(true);
        cancelButton.setEnabled(true);
        inputLayout.setEnabled(true);
        if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
            inputLayout.setErrorEnabled(true);
            inputLayout.setError(throwable.getMessage());
        } else {
            inputLayout.setErrorEnabled(false);
        }
    }

    @Override
    protected void readArguments() {
        Bundle arguments = getArguments();
        folderInfo = (FileInfo) arguments.getSerializable("BUNDLE_FOLDER_OR_FILE");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ok_button:
                // Clearing the old error comes first because handleError also re-enables the
                // controls, which the next lines lock again.
                handleError(null);
                okButton.setEnabled(false);
                cancelButton.setEnabled(false);
                inputLayout.setEnabled(false);

                // Event 21 carries the item and the raw text, which may be empty or untrimmed.
                RxBus.getInstance().post(21, folderInfo, editText.getText().toString());
                break;
            case R.id.cancel_button:
                dismiss();
                break;
            default:
                break;
        }
    }
}
