/*
 * Shows a centered details card for one file or folder, with name, path, size, version, update
 * time, creator or item count, and preview and download buttons. The host must call the matching
 * setText overload before the dialog is first shown, because onCreate copies those stored fields
 * into the views only once. Files show size, version and a file-type icon. Folders hide those
 * rows, show a contained-item count and ask for a fresh count whose reply arrives on handler.
 * Preview and download forward to optional callbacks and then dismiss.
 */
package com.jd.solroza.dmv.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import business.solroza.R;

import com.jd.solroza.AppConfig;
import com.jd.solroza.AppConfigList.PanConfig;
import com.jd.solroza.dmv.beans.FileFather;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.util.StringUtil;

public class FloatPreviewDialog extends Dialog implements View.OnClickListener {

    private TextView previewTitle;

    private ImageButton closeBtn;

    private ImageView previewImg;

    private TextView previewName;
    private TextView previewPath;
    private TextView previewSize;
    private TextView previewVersion;
    private TextView previewTime;
    private TextView previewCreator;
    private TextView previewContain;

    private LinearLayout pathLayout;
    private LinearLayout containsLayot;
    private LinearLayout versionLayout;
    private LinearLayout sizeLayout;

    private Button previewBtn;
    private Button downloadBtn;

    /**
     * Its runtime type picks the file or folder branch in onCreate, and it is cast to FolderInfo
     * for count lookups.
     */
    private FileFather ff;

    private OnPreviewListener onPreviewListener;
    private OnDownloadListener onDownloadListener;
    /**
     * Display values filled by setText and read once in onCreate; changing them after onCreate
     * does not update the views.
     */
    private String name;

    private String size;
    private String time;
    private String creator;
    private String path;
    private String version;
    private Integer contains;
    /**
     * Level for the file icon drawable; null falls back to level 1.
     */
    private Integer extType;

    /**
     * Kept for the folder-count lookup and for date formatting.
     */
    private Context context;


    public FloatPreviewDialog(Context context, FileFather ff) {
        super(context, R.style.FloatDialog);
        this.context = context;
        this.ff = ff;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b2_0_float_preview_dialog);

        pathLayout = (LinearLayout) findViewById(R.id.float_preview_item_path_layout);
        containsLayot = (LinearLayout) findViewById(R.id.float_preview_item_contains_layout);
        versionLayout = (LinearLayout) findViewById(R.id.float_preview_item_version_layout);
        sizeLayout = (LinearLayout) findViewById(R.id.float_preview_item_size_layout);

        previewTitle = (TextView) findViewById(R.id.float_preview_title_text);
        closeBtn = (ImageButton) findViewById(R.id.float_preview_close_btn);
        previewImg = (ImageView) findViewById(R.id.float_preview_item_image);
        previewName = (TextView) findViewById(R.id.float_preview_item_name);
        previewPath = (TextView) findViewById(R.id.float_preview_item_path);
        previewSize = (TextView) findViewById(R.id.float_preview_item_size);
        previewVersion = (TextView) findViewById(R.id.float_preview_item_version);
        previewTime = (TextView) findViewById(R.id.float_preview_update_time);
        previewCreator = (TextView) findViewById(R.id.float_preview_item_creator);
        previewContain = (TextView) findViewById(R.id.float_preview_item_contains);
        previewBtn = (Button) findViewById(R.id.float_preview_item_preview_btn);
        downloadBtn = (Button) findViewById(R.id.float_preview_item_download_btn);

        if (ff instanceof FileInfo) {
            previewTitle.setText(R.string.b2_0_float_preview_file_title);
            containsLayot.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.VISIBLE);
            setText(name, extType, path, size, version, time, creator);
            previewImg.setImageResource(R.drawable.b2_0_file_icon);
            // The icon drawable's level is taken from extType, e.g. extType 3 sets level 3.
            if (extType != null) {
                previewImg.getDrawable().setLevel(extType);
            } else {
                previewImg.getDrawable().setLevel(1);
            }

            previewPath.setText(path);

            //////////////更新历史
            if (!PanConfig.HAS_HISTORY) {
                versionLayout.setVisibility(View.GONE);
            } else if (version != null) {
                previewVersion.setText("V" + version);
            } else {
                previewVersion.setText("V" + 1);
            }

            //////////接受分享的文件不支持预览
            if (ff.getShare() == 1) {
                previewBtn.setVisibility(View.GONE);
            }

            /////////////接受分享的文件不能下载
            if (ff.getShare() == 1) {
                downloadBtn.setVisibility(View.GONE);
            }

        } else if (ff instanceof FolderInfo) {
            previewTitle.setText(R.string.b2_0_float_preview_folder_title);
            pathLayout.setVisibility(View.GONE);
            versionLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.GONE);

            setText(name, size, contains, time, creator);

            previewImg.setImageResource(R.drawable.b2_0_folder);
            // Shows the count the controller already has at once, before the query below replies.
            setFolderConunt(ServiceContainer.getInstance().getDMVController(context).getFolderCount((FolderInfo) ff));
            //////////////文件夹不能预览
            previewBtn.setVisibility(View.GONE);
            //////////////文件夹不能下载
            downloadBtn.setVisibility(View.GONE);

            // Asks the controller to count the folder by id; the reply reaches handler, which
            // reads the count again.
            ServiceContainer.getInstance().getDMVController(
                    getContext()).getFolderCount(
                    getContext(), handler,
                    ff.getId());
        }

        // Name, size, time and creator are set for both branches; for a folder, size comes from
        // the second setText overload.
        previewName.setText(name);
        // A non-empty size must parse as a long, or Long.valueOf throws NumberFormatException; an
        // empty or null size shows the literal 0 instead of a formatted size.
        if (!TextUtils.isEmpty(size)) {
            previewSize.setText(StringUtil.toStringSize(Long.valueOf(size)));
        } else {
            previewSize.setText("0");
        }
        previewTime.setText(StringUtil.getDate(context, time));
        previewCreator.setText(creator);

        closeBtn.setOnClickListener(this);
        previewBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);

        this.setCanceledOnTouchOutside(true);
        Window dialog = this.getWindow();

        WindowManager.LayoutParams lp = dialog.getAttributes();

        // Sized to its content and centered, unlike the bottom sheets of the other dialogs.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        dialog.setAttributes(lp);


    }

    /**
     * File overload; it must run before the first show, since onCreate reads these fields only
     * once.
     */
    public void setText(String name, Integer extType, String path, String size, String version, String time, String creator) {
        this.name = name;
        this.extType = extType;
        this.path = path;
        this.size = size;
        this.version = version;
        this.creator = creator;
        this.time = time;
    }

    /**
     * Folder overload; it leaves path, version and extType untouched.
     */
    public void setText(String name, String size, Integer contains, String time, String creator) {
        this.name = name;
        this.contains = contains;
        this.size = size;
        this.creator = creator;
        this.time = time;
    }

    /**
     * Bound to the looper of the thread that constructs the dialog, so the count reply is handled
     * on that thread, which must have a looper.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message code is read from arg1, not what; only 1000 is handled, and any other
            // value is ignored.
            switch (msg.arg1) {
                // 文件夹数量查询完成
                case 1000:
                    // The message carries no count; the value is read again from the controller
                    // for this folder.
                    int size = ServiceContainer.getInstance().getDMVController(FloatPreviewDialog.this.getContext()).getFolderCount((FolderInfo) ff);
                    setFolderConunt(size);
                    break;
            }
        }
    };

    private void setFolderConunt(int count) {
        // The label is the count followed by a fixed suffix, e.g. a count of 5 shows 5个文件或文件夹.
        previewContain.setText(count + "个文件或文件夹");
    }

    @Override
    public void onClick(View v) {
        // Preview and download dismiss even when no callback is set; close only dismisses.
        switch (v.getId()) {
            case R.id.float_preview_close_btn:
                this.dismiss();
                break;
            case R.id.float_preview_item_preview_btn:
                if (onPreviewListener != null) {
                    onPreviewListener.onClick();
                }
                this.dismiss();

                break;
            case R.id.float_preview_item_download_btn:
                if (onDownloadListener != null) {
                    onDownloadListener.onClick();
                }
                this.dismiss();
                break;
        }
    }

    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }

    public void setOnPreviewListener(OnPreviewListener onPreviewListener) {
        this.onPreviewListener = onPreviewListener;
    }

    public interface OnPreviewListener {
        void onClick();
    }

    public interface OnDownloadListener {
        void onClick();
    }

}
