/*
 * Shows a bottom-anchored action sheet for one item, with lock, history version, rename, move,
 * copy and cancel buttons, and forwards each tap to a callback the host registers. The constructor
 * stores the item and its permissions. onCreate picks which buttons appear from the item's runtime
 * type and the history flag, then enables or disables them from the permissions. Callbacks are
 * read at tap time, so the setters may be called before or after show(). Cancel only dismisses;
 * the other buttons leave dismissing to their callbacks.
 */
package com.jd.solroza.dmv.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import business.solroza.R;

import com.jd.solroza.AppConfig;
import com.jd.solroza.AppConfigList.PanConfig;
import com.jd.solroza.dmv.beans.FileFather;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.beans.PermissionInfo;

/**
 * 文件的更多按钮弹出dialog
 *
 */
public class FloatFileMoreDialog extends Dialog implements
        View.OnClickListener, FloatFileMoreListener {

    private static final String TAG = "FloatFileMoreDialog";

    private Button lockBtn;
    private Button historyBtn;
    private Button renameBtn;
    private Button moveBtn;
    private Button copyBtn;
    private Button cancelBtn;

    /**
     * Its runtime type, FileInfo or FolderInfo, decides in onCreate which buttons are shown and
     * how the lock button is labelled.
     */
    private FileFather ff;

    /**
     * May be null, in which case no button's enabled state is changed from what the layout
     * defines.
     */
    private PermissionInfo permissionInfo;

    /**
     * Each callback is optional; onClick skips any that is still null, so a tap on an unbound
     * button does nothing.
     */
    private OnLockListener onLockListener;
    private OnCatHistoryVersionListener onCatHistoryVersionListener;
    private OnRenameListener onRenameListener;
    private OnMoveListener onMoveListener;
    private OnCopyListener onCopyListener;

    public FloatFileMoreDialog(Context context, FileFather ff, PermissionInfo permissionInfo) {
        // The FloatMoreDialog style is passed to the Dialog constructor so the window is built
        // with that theme.
        super(context, R.style.FloatMoreDialog);
        this.ff = ff;
        this.permissionInfo = permissionInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b2_0_float_file_more_dialog);

        lockBtn = (Button) findViewById(R.id.float_file_more_lock_btn);
        historyBtn = (Button) findViewById(R.id.float_file_more_history_version_btn);
        renameBtn = (Button) findViewById(R.id.float_file_more_rename_btn);
        moveBtn = (Button) findViewById(R.id.float_file_more_move_btn);
        copyBtn = (Button) findViewById(R.id.float_file_more_copy_btn);
        cancelBtn = (Button) findViewById(R.id.float_file_more_cancel_btn);

        /////预览或者分享不支持锁定
        lockBtn.setVisibility(View.GONE);

        // A FileInfo always shows copy and move, and shows history only when PanConfig.HAS_HISTORY
        // is true; an item that is neither FileInfo nor FolderInfo keeps the layout's default
        // visibility for these buttons.
        if (ff instanceof FileInfo) {
            historyBtn.setVisibility(PanConfig.HAS_HISTORY ? View.VISIBLE : View.GONE);
            copyBtn.setVisibility(View.VISIBLE);
            moveBtn.setVisibility(View.VISIBLE);

            // The label follows the current lock state, so one button serves both actions: a
            // locked file reads as unlock, an unlocked one as lock.
            if (((FileInfo) ff).isLock()) {
                lockBtn.setText(R.string.b2_0_float_file_more_unlock);
            } else {
                lockBtn.setText(R.string.b2_0_float_file_more_lock);
            }
        } else if (ff instanceof FolderInfo) {
            historyBtn.setVisibility(View.GONE);
            copyBtn.setVisibility(View.GONE);
            moveBtn.setVisibility(View.GONE);
        }

        // 根据权限控制以下显示
        if (permissionInfo != null) {
            // Enabled state is set apart from visibility, so a hidden button stays hidden even
            // when its permission enables it.
            historyBtn.setEnabled(permissionInfo.isVersion());
            copyBtn.setEnabled(permissionInfo.isCopy());
            moveBtn.setEnabled(permissionInfo.isMove());
            renameBtn.setEnabled(permissionInfo.isRename());
            /////////预览或分享文件为锁时，可以解锁
            lockBtn.setEnabled((((ff instanceof FileInfo) && ((FileInfo) ff).isLock())) && ff.getShare() != 1 || permissionInfo.isLock());
        }
        // All six buttons route to this dialog's onClick, which tells them apart by view id.
        lockBtn.setOnClickListener(this);
        historyBtn.setOnClickListener(this);
        renameBtn.setOnClickListener(this);
        copyBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        moveBtn.setOnClickListener(this);

        // An outside tap cancels the sheet, giving the same result as the cancel button.
        this.setCanceledOnTouchOutside(true);

        // Window attributes are applied after setContentView so the full width, content height and
        // bottom gravity take effect on the created window.
        Window dialog = this.getWindow();
        dialog.setWindowAnimations(R.style.FloatAmin);
        WindowManager.LayoutParams lp = dialog.getAttributes();

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;

        dialog.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Any id not listed here is ignored.
        switch (v.getId()) {
            case R.id.float_file_more_lock_btn:
                if (onLockListener != null) {
                    onLockListener.onClick();
                }
                break;
            case R.id.float_file_more_history_version_btn:
                if (onCatHistoryVersionListener != null) {
                    onCatHistoryVersionListener.onClick();
                }
                break;
            case R.id.float_file_more_rename_btn:
                if (onRenameListener != null) {
                    onRenameListener.onClick();
                }
                break;
            case R.id.float_file_more_move_btn:
                if (onMoveListener != null) {
                    onMoveListener.onClick();
                }
                break;
            case R.id.float_file_more_copy_btn:
                if (onCopyListener != null) {
                    onCopyListener.onClick();
                }
                break;
            case R.id.float_file_more_cancel_btn:
                this.dismiss();
                break;
        }
    }

    public void setOnLockListener(OnLockListener onLockListener) {
        this.onLockListener = onLockListener;
    }

    public void setOnCatHistoryVersionListener(
            OnCatHistoryVersionListener onCatHistoryVersionListener) {
        this.onCatHistoryVersionListener = onCatHistoryVersionListener;
    }

    public void setOnRenameListener(OnRenameListener onRenameListener) {
        this.onRenameListener = onRenameListener;
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }

    public void setOnCopyListener(OnCopyListener onCopyListener) {
        this.onCopyListener = onCopyListener;
    }

}
