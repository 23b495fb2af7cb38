/*
 * Adapter for an expandable file-browser list that shows folders first and then files, with each
 * row as a title view plus an expandable action strip. Position p below the folder count maps to
 * folderInfoData.get(p), and any other p maps to fileInfoData.get(p - folderCount); every setter
 * and click handler relies on this split. The showDownLoadState flag switches all rows from browse
 * layouts to download layouts with a round progress ring. External download callbacks call
 * updateProgress and updateState, which patch the matching FileInfo's DownloadFile and redraw the
 * visible row in place. Action buttons and selection changes are forwarded to ItemChildClick and
 * to the hosting activity's choice title.
 */
package com.jd.solroza.dmv.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import business.solroza.R;
import business.surdoc.view.RoundProgressBar;

import com.android.annotations.NonNull;
import com.android.annotations.Nullable;
import com.jd.MultiDownload.download.DownloadController;
import com.jd.download.DownloadFile;
import com.jd.solroza.AppConfig;
import com.jd.solroza.B2_0_ListAdapter;
import com.jd.solroza.BaseActivity;
import com.obnotro.Constants;
import com.jd.solroza.SelectActivity;
import com.jd.solroza.dmv.DMVController;
import com.jd.solroza.dmv.beans.FileFather;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.ui.holder.DownLoadFileHolder;
import com.jd.solroza.dmv.ui.holder.FileHolder;
import com.jd.solroza.dmv.ui.holder.FolderHolder;
import com.jd.solroza.services.ServiceContainer;
import com.jd.util.LogSolroZa;
import com.jd.util.StringUtil;
import com.jd.util.T;
import com.nhaarman.listviewanimations.itemmanipulation.expandablelistitem.ExpandableListItemAdapter;

import java.io.File;
import java.util.List;

public class FileListAdapter extends B2_0_ListAdapter {

    private static final String TAG = FileListAdapter.class.getSimpleName();
    /**
     * Receives the four action-strip callbacks; can be replaced later through setmItemChildClick.
     */
    private ItemChildClick mItemChildClick;
    private LayoutInflater mInflater;
    private DownloadController downloadController;
    private DMVController dmvController;
    /**
     * Chooses between the download row types (2/3) and the browse row types (0/1) in
     * getItemViewType. It is read each time a row is bound, so changing it affects rows bound
     * afterwards.
     */
    private boolean showDownLoadState = false;
    private Handler activityHandler;
    private BaseActivity context;
    /**
     * Returned by getViewTypeCount, so it must stay above the largest TYPE_* value (3), because
     * ListView requires each view type to be less than the type count.
     */
    final int VIEW_TYPE = 4;
    final int TYPE_DOWNLOAD_FOLDER = 3;
    final int TYPE_DOWNLOAD_FILE = 2;
    final int TYPE_FILE = 0;
    final int TYPE_FOLDER = 1;

    /**
     * Folders are added to the base list before files, which gives the folders-then-files order
     * that position arithmetic depends on. The same lists are also kept in the inherited fields so
     * that rows can be resolved by index.
     */
    public FileListAdapter(SelectActivity<FileFather> context, @NonNull List<FileInfo> fileInfoData, @NonNull List<FolderInfo> folderInfoData, ItemChildClick litener, Handler activityHandler) {
        super(context, R.layout.activity_listviews_expandablelistitem_card, R.id.activity_expandablelistitem_card_title, R.id.activity_expandablelistitem_card_content);
        addAll(folderInfoData);
        addAll(fileInfoData);
        this.mInflater = LayoutInflater.from(context);
        this.folderInfoData = folderInfoData;
        this.fileInfoData = fileInfoData;
        this.context = context;
        this.mItemChildClick = litener;
        this.file_exts = context.getResources().getStringArray(R.array.file_exts);
        this.activityHandler = activityHandler;
        downloadController = ServiceContainer.getInstance().getDownloadController();
        dmvController = new DMVController(context);
        // Registers the listener that keeps each title row's open/closed button in step with the
        // row's expand state.
        setExpandCollapseListener(expandCollapseListener);
    }

    /**
     * Same set-up as the other constructor but with no activity handler, so activityHandler stays
     * null.
     */
    public FileListAdapter(BaseActivity context, @NonNull List<FileInfo> fileInfoData, @NonNull List<FolderInfo> folderInfoData, ItemChildClick litener) {
        super(context, R.layout.activity_listviews_expandablelistitem_card, R.id.activity_expandablelistitem_card_title, R.id.activity_expandablelistitem_card_content);
        addAll(folderInfoData);
        addAll(fileInfoData);
        this.mInflater = LayoutInflater.from(context);
        this.folderInfoData = folderInfoData;
        this.fileInfoData = fileInfoData;
        this.context = context;
        this.mItemChildClick = litener;
        this.file_exts = context.getResources().getStringArray(R.array.file_exts);
        activityHandler = null;
        downloadController = ServiceContainer.getInstance().getDownloadController();
        dmvController = new DMVController(context);
        setExpandCollapseListener(expandCollapseListener);
    }

    @Override
    public void notifyDataSetChanged() {
        // Collapsing before the refresh keeps expanded content from being attached to a position
        // that now holds a different item.
        collapseAll();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        collapseAll();
        super.notifyDataSetInvalidated();
    }

    /*更新新增item的进度
     *
     */
    protected void updateProgress(DownloadFile obj) {
        if (showDownLoadState) {
            // The lookup returns an index into fileInfoData, or -1 when the file is not in this
            // list. A file index must be shifted by the folder count to become a list position, as
            // done below.
            int position = findPositionForIdFromFileInfoList(obj.id, obj.fileID);
            if (position != -1) {
                // The model is updated before the view, so a row that is off screen still shows
                // the new values when it is bound again.
                fileInfoData.get(position).getDownloadFile().downloadSize = obj.downloadSize;
                fileInfoData.get(position).getDownloadFile().downloadState = obj.downloadState;

                // Example: with 2 folders, file index 1 is list position 3. A null result or a
                // non-download holder means the row is not currently showing a download layout,
                // and only the model is updated.
                View object = getTitleView(getFolderInfoData().size() + position);
                if (object != null && object.getTag() instanceof DownLoadFileHolder) {
                    DownLoadFileHolder downLoadFileHolder = (DownLoadFileHolder) object.getTag();
                    if (downLoadFileHolder != null) {
                        changeDownloadViewByDownLoadSize(downLoadFileHolder, obj);
                    }
                }
            }
        }
    }

    /*更新item的下载进度
    *
    */
    private void changeDownloadViewByDownLoadSize(DownLoadFileHolder downLoadFileHolder, DownloadFile obj) {
        // Redraws only the progress part: the ring level is set to 4, the same level the click
        // handler treats as downloading. The percentage is computed in float; for example, 250 of
        // 1000 bytes gives 25.
        RoundProgressBar roundProgressBar = downLoadFileHolder.roundProgressBar;
        roundProgressBar.getDrawable().setLevel(4);
        roundProgressBar.setProgress((int) ((obj.downloadSize * 100.0F) / obj.totalSize));
        downLoadFileHolder.message.setText(R.string.download_loading);
    }
    /*更新新增item的下载状态
     *
     */
    private void changeDownloadViewByDownLoadState(DownLoadFileHolder downLoadFileHolder, DownloadFile obj) {
        // Maps downloadState to a status text and a ring drawable level. The progress ring click
        // handler reads that level back to choose retry (1) or stop (3 and 4), so any new level
        // must also be handled there.
        RoundProgressBar roundProgressBar = downLoadFileHolder.roundProgressBar;
        TextView textView = downLoadFileHolder.message;
        switch (obj.downloadState) {
            case 0://停止
                textView.setText(R.string.download_stoped);
                roundProgressBar.getDrawable().setLevel(4);
                roundProgressBar.setProgress((int) ((obj.downloadSize * 100.0F) / obj.totalSize));
                break;
            case 1:
                textView.setText(R.string.download_stoped);
                roundProgressBar.getDrawable().setLevel(1);
                roundProgressBar.setProgress(0);
                break;
            case 2://下载中
                textView.setText(R.string.download_loading);
                roundProgressBar.getDrawable().setLevel(4);
                roundProgressBar.setProgress((int) ((obj.downloadSize * 100.0F) / obj.totalSize));
                break;
            case 3://完成
                textView.setText(R.string.download_finished);
                roundProgressBar.getDrawable().setLevel(5);
                roundProgressBar.setProgress(0);
                break;
            case 4://等待
                textView.setText(R.string.download_waitting);
                roundProgressBar.getDrawable().setLevel(3);
                roundProgressBar.setProgress((int) ((obj.downloadSize * 100.0F) / obj.totalSize));
                break;
            case 5://未知状态
                roundProgressBar.getDrawable().setLevel(99);
                roundProgressBar.setProgress(0);
                break;
            case 6://错误
                // Only in the error state, the HTTP-style error code chooses the message. -100 has
                // its own version-change text, and any code not listed falls to a generic text and
                // is logged with the file id.
                switch (obj.downloadErrorCode) {
                    case 0:
                        textView.setText(R.string.download_error_0);
                        break;
                    case 403://无权限
                        textView.setText(R.string.download_error_403);
                        break;
                    case 404://文件不存在
                        textView.setText(R.string.download_error_404);
                        break;
                    case 500://服务器错误
                        textView.setText(R.string.download_error_500);
                        break;
                    case -100:
                        textView.setText(R.string.download_error_version_change);
                        break;
                    default:
                        textView.setText(R.string.download_error_other);
                        LogSolroZa.e(TAG, obj.fileID + "异常code:" + obj.downloadErrorCode);
                        break;
                }
                // Every error ends at level 1, so tapping the ring on a failed row retries the
                // download.
                roundProgressBar.getDrawable().setLevel(1);
                roundProgressBar.setProgress(0);
                break;
        }
    }

    //更新状态
    protected void updateState(DownloadFile obj) {
        if (obj == null) {
            return;
        }
        if (showDownLoadState) {
            int position = findPositionForIdFromFileInfoList(obj.id, obj.fileID);
            if (position == -1) {
                Log.e("position == -1", position + ";" + obj.fileID + ";" + obj.downloadState);
            } else {
                fileInfoData.get(position).getDownloadFile().downloadState = obj.downloadState;
                View object = getTitleView(getFolderInfoData().size() + position);
                if (object != null && object.getTag() instanceof DownLoadFileHolder) {
                    DownLoadFileHolder downLoadFileHolder = (DownLoadFileHolder) object.getTag();
                    if (downLoadFileHolder != null) {
                        Log.e("downLoadFileHolder", obj.downloadName + ":" + obj.downloadState);
                        changeDownloadViewByDownLoadState(downLoadFileHolder, obj);
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int index) {
        // Example: with 2 folders, indexes 0 and 1 are folder types (1, or 3 in download mode),
        // and index 2 onward are file types (0, or 2 in download mode).
        if (showDownLoadState) return index >= folderInfoData.size() ? TYPE_DOWNLOAD_FILE : TYPE_DOWNLOAD_FOLDER;
        return index >= folderInfoData.size() ? TYPE_FILE : TYPE_FOLDER;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    /* 显示下载item
     *
     */
    private void setDownLoadFileHolder(final DownLoadFileHolder downLoadFileHolder, int index) {
        // Download rows are collapsed each time they are bound, so they never stay expanded.
        collapse(index);
        // A recycled holder may still carry an image request from its previous row; it is
        // cancelled so that it cannot update this row.
        if (downLoadFileHolder.imageRequest != null) {
            downLoadFileHolder.imageRequest.cancelRequest();
        }
        final FileInfo fileInfo = fileInfoData.get(index - folderInfoData.size());
        ImageView icon = downLoadFileHolder.icon;
        Integer extType =
                Constants.B2_0_FILE_EXT_MAPPING.get(StringUtil.getExt(fileInfo.getName()));
        icon.setImageResource(R.drawable.b2_0_file_icon);
        if (extType != null) {
            icon.getDrawable().setLevel(extType);
        } else {
            icon.getDrawable().setLevel(1);
        }
        TextView title = downLoadFileHolder.title;
        // The title comes from the download record's name, not from the file's browse name.
        String fileName = fileInfo.getDownloadFile().downloadName;
        title.setText(fileName);
        CheckBox checkBox = downLoadFileHolder.check;
        checkBox.setOnClickListener(new OnCheckBoxClickListener(checkBox, index));

        // In select mode the checkbox replaces the delete button and the progress ring; otherwise
        // the reverse.
        if (getSelectMode()) {
            checkBox.setVisibility(View.VISIBLE);
            downLoadFileHolder.delete.setVisibility(View.GONE);
            downLoadFileHolder.roundProgressBar.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.GONE);
            downLoadFileHolder.delete.setVisibility(View.VISIBLE);
            downLoadFileHolder.roundProgressBar.setVisibility(View.VISIBLE);
        }
        checkBox.setChecked(fileInfo.isCheck());
        downLoadFileHolder.roundProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DownloadFile downloadFile = fileInfo.getDownloadFile();
                // Branches on the ring's current drawable level, which
                // changeDownloadViewByDownLoadState set from the download state. Level 5
                // (finished) does nothing, and levels with no case here are ignored.
                switch (((RoundProgressBar) v).getDrawable().getLevel()) {
                    case 1://已停止或出错，重新下载
                        reLoad(downloadFile);
                        break;
                    case 4://下载中
                        cancel(downloadFile.fileID);
                        break;
                    case 3://等待中
                        cancel(downloadFile.fileID);
                        break;
                    case 5://完成
                        break;
                    case 99://未知状态
                        T.show(context, "未知状态");
                        break;
                }
            }

            void reLoad(final DownloadFile downloadFile) {
                // The retry call runs on a new thread, off the thread that handled the click.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadController.retryDownload(downloadFile);
                    }
                }).start();
            }

            void cancel(final String f_id) {
                // The message is shown on the click thread before the stop request starts on a new
                // thread.
                T.show(context, R.string.stop_ing);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadController.stopDownloadByFileId(f_id, false);
                    }
                }).start();
            }
        });
        downLoadFileHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The removal runs only after the dialog's OK callback, never on the first tap.
                FloatWithCheckBoxDialog dialog = new FloatWithCheckBoxDialog(context);
                dialog.setOnOkClickListener(new FloatWithCheckBoxDialog.OnOkClickListener() {
                    @Override
                    public void onClick(boolean isChecked) {
                        // The download is cancelled first, then three possible files under
                        // savePath are removed: the downloaded name, the digest, and the digest
                        // followed by the name. Each deleteFile call also removes parent folders
                        // that are left empty.
                        downloadController.cancelDownloadByFileId(fileInfo.getDownloadFile().fileID, false);
                        deleteFile(fileInfo.getDownloadFile().savePath + File.separator + fileInfo.getDownloadFile().downloadName);
                        deleteFile(fileInfo.getDownloadFile().savePath + File.separator + fileInfo.getDownloadFile().digest);
                        deleteFile(fileInfo.getDownloadFile().savePath + File.separator + fileInfo.getDownloadFile().digest + fileInfo.getDownloadFile().downloadName);
                    }
                });
                dialog.show();

            }
        });
        // Size is drawn first and state second, so the state's text and level replace those set by
        // the size call.
        changeDownloadViewByDownLoadSize(downLoadFileHolder, fileInfo.getDownloadFile());
        changeDownloadViewByDownLoadState(downLoadFileHolder, fileInfo.getDownloadFile());
    }

    /**
     * Binds a folder row in download mode using the same DownLoadFileHolder layout as download
     * files.
     */
    private void setDownLoadFolderHolder(final DownLoadFileHolder downLoadFileHolder, int index) {
        collapse(index);
        final FolderInfo folderInfo = folderInfoData.get(index);
        ImageView icon = downLoadFileHolder.icon;
        icon.setImageResource(R.drawable.b2_0_folder);
        TextView title = downLoadFileHolder.title;
        String fileName = folderInfo.getName();
        title.setText(fileName);
        CheckBox checkBox = downLoadFileHolder.check;
        checkBox.setOnClickListener(new OnCheckBoxClickListener(checkBox, index));

        if (getSelectMode()) {
            checkBox.setVisibility(View.VISIBLE);
            downLoadFileHolder.delete.setVisibility(View.GONE);
            downLoadFileHolder.roundProgressBar.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.GONE);
            downLoadFileHolder.delete.setVisibility(View.VISIBLE);
            downLoadFileHolder.roundProgressBar.setVisibility(View.VISIBLE);
        }
        checkBox.setChecked(folderInfo.isCheck());
        // This runs after the select-mode branch, so folders never show the progress ring in
        // either mode.
        downLoadFileHolder.roundProgressBar.setVisibility(View.GONE);
        downLoadFileHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button is disabled before cancelling, so repeated taps do not send
                // another cancel for the folder id. It stays disabled for later rows that reuse
                // this view.
                v.setClickable(false);
                downloadController.cancelDownloadByFileId(folderInfo.getId(), false);
            }
        });
    }

    /**
     * Binds a browse-mode file row at list position index, which maps to fileInfoData.get(index -
     * folderCount).
     */
    private void setFileHolder(FileHolder fileHolder, int index) {
        if (fileHolder.imageRequest != null) {
            fileHolder.imageRequest.cancelRequest();
        }
        FileInfo fileInfo = fileInfoData.get(index - folderInfoData.size());
        ImageView icon = fileHolder.icon;
        Integer extType =
                Constants.B2_0_FILE_EXT_MAPPING.get(StringUtil.getExt(fileInfo.getName()));
        icon.setImageResource(R.drawable.b2_0_file_icon);
        if (extType != null) {
            icon.getDrawable().setLevel(extType);
        } else {
            icon.getDrawable().setLevel(1);
        }
        TextView title = fileHolder.title;
        String fileName = fileInfo.getName();
        title.setText(fileName);

        TextView size = fileHolder.size;
        // The size is kept as a string. An empty or non-numeric value shows a blank field instead
        // of failing the bind; for example, "1024" is parsed and passed to
        // StringUtil.toStringSize.
        if (TextUtils.isEmpty(fileInfo.getSize())) {
            size.setText("");
        } else {
            try {
                long fileSize = Long.parseLong(fileInfo.getSize());
                String stringSize = StringUtil.toStringSize(fileSize);
                size.setText(stringSize);
            } catch (NumberFormatException e) {
                size.setText("");
            }
        }
        TextView time = fileHolder.time;
        // The time shown is the modified time, then the create time if that is empty, then blank
        // if both are empty.
        String t = fileInfo.getModifiedTime();
        if (TextUtils.isEmpty(t)) {
            t = fileInfo.getCreateTime();
            if (TextUtils.isEmpty(t)) {
                time.setText("");
            } else {
                time.setText(StringUtil.getDate(context, t));
            }
        } else {
            time.setText(StringUtil.getDate(context, t));
        }

        CheckBox checkBox = fileHolder.check;
        final ImageButton bt_open = fileHolder.open;

        checkBox.setOnClickListener(new OnCheckBoxClickListener(checkBox, index));

        if (getSelectMode()) {
            checkBox.setVisibility(View.VISIBLE);
            bt_open.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.GONE);
            bt_open.setVisibility(View.VISIBLE);
            // Recycled views keep the previous row's button level, so the level is set again from
            // this position's expand state.
            if (isExpanded(index)) {
                change2Open(bt_open);
            } else {
                change2Closed(bt_open);
            }
        }
        checkBox.setChecked(fileInfo.isCheck());

        /** 文件版本号 */
        TextView versionNum = fileHolder.versionNum;

        // Version "1" or no version hides the label. Any other version shows as "V" plus the
        // value, but only when the HAS_HISTORY config is on.
        if (fileInfo.getVersion() == null || fileInfo.getVersion().equals("1"))
            versionNum.setVisibility(View.GONE);
        else {
            if (AppConfig.config.HAS_HISTORY) {
                versionNum.setVisibility(View.VISIBLE);
                versionNum.setText("V" + fileInfo.getVersion());
            } else {
                versionNum.setVisibility(View.GONE);
            }
        }

        fileHolder.lockView.setVisibility(fileInfo.isLock() ? View.VISIBLE : View.GONE);

    }

    /**
     * Binds a browse-mode folder row. Here index is used directly as the folder index, because
     * folders occupy the first positions.
     */
    private void setFolderHolder(FolderHolder folderHolder, int index) {
        FolderInfo folderInfo = folderInfoData.get(index);
        ImageView icon = folderHolder.icon;
        icon.setImageResource(R.drawable.b2_0_folder);
        TextView title = folderHolder.title;
        // Categories "rd" and "pd" write a string resource id into the FolderInfo bean itself, so
        // the model keeps it after this bind.
        if (folderInfo.getCategory() != null && folderInfo.getCategory().equals("rd")) {
            folderInfo.setDirNameId(R.string.dmv_received_folder_name);
        }
        if (folderInfo.getCategory() != null && folderInfo.getCategory().equals("pd")) {
            folderInfo.setDirNameId(R.string.dmv_public_folder_name);
        }
        // A positive resource id takes priority over the stored folder name.
        if (folderInfo.getDirNameId() > 0) {//部分默认目录有nameid
            title.setText(folderInfo.getDirNameId());
        } else {
            title.setText(folderInfo.getName());
        }
        TextView path = folderHolder.path;
        // The folder path goes in the view that file rows use for time, because FolderHolder.path
        // is bound to R.id.time.
        path.setText(dmvController.getCurrentPath(folderInfo));//设置折叠item的path

        CheckBox checkBox = folderHolder.check;
        final ImageButton bt_open = folderHolder.open;

        checkBox.setOnClickListener(new OnCheckBoxClickListener(checkBox, index));
        if (getSelectMode()) {
            checkBox.setVisibility(View.VISIBLE);
            bt_open.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.GONE);
            bt_open.setVisibility(View.VISIBLE);
            if (isExpanded(index)) {
                change2Open(bt_open);
            } else {
                change2Closed(bt_open);
            }
        }
        checkBox.setChecked(folderInfo.isCheck());
    }

    /**
     * Level 2 and level 1 of the open button drawable stand for expanded and collapsed; isExpanded
     * and the expand listener both choose between them.
     */
    private void change2Open(ImageButton bt_open) {
        bt_open.getDrawable().setLevel(2);
    }

    private void change2Closed(ImageButton bt_open) {
        bt_open.getDrawable().setLevel(1);
    }

    @Override
    @NonNull
    public View getTitleView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        FileHolder fileHolder = null;
        FolderHolder folderHolder = null;
        DownLoadFileHolder downLoadFileHolder = null;
        // Because the view type depends on position and showDownLoadState, ListView passes back a
        // convertView only for the same type, so each cast of the tag below matches the holder
        // created for that type.
        int type = getItemViewType(position);
        // A new view is inflated, its child views are looked up once into a holder, and the holder
        // is stored as the tag. Recycled views skip to the binding switch below.
        if (convertView == null) {
            switch (type) {
                case TYPE_FILE:
                    convertView = mInflater.inflate(R.layout.list_title_item, parent, false);
                    fileHolder = new FileHolder();
                    fileHolder.icon = (ImageView) convertView.findViewById(R.id.iv_item);
                    fileHolder.title = (TextView) convertView.findViewById(R.id.title);
                    fileHolder.time = (TextView) convertView.findViewById(R.id.time);
                    fileHolder.size = (TextView) convertView.findViewById(R.id.size);

                    fileHolder.versionNum = (TextView) convertView.findViewById(R.id.version_num);
                    fileHolder.lockView = (ImageView) convertView.findViewById(R.id.lock_state);
                    fileHolder.check = (CheckBox) convertView.findViewById(R.id.checkBox1);
                    fileHolder.open = (ImageButton) convertView.findViewById(R.id.bt_open);
                    if (getSelectMode()) {
                        fileHolder.check.setVisibility(View.VISIBLE);
                        fileHolder.open.setVisibility(View.GONE);
                    } else {
                        fileHolder.check.setVisibility(View.GONE);
                        fileHolder.open.setVisibility(View.VISIBLE);
                    }
                    // Tells the base adapter that the open button on this row is the control that
                    // toggles expansion.
                    setActionViewResId(R.id.bt_open);
                    convertView.setTag(fileHolder);
                    break;
                case TYPE_FOLDER:
                    convertView = mInflater.inflate(R.layout.list_title_item, parent, false);
                    folderHolder = new FolderHolder();
                    folderHolder.icon = (ImageView) convertView.findViewById(R.id.iv_item);
                    folderHolder.title = (TextView) convertView.findViewById(R.id.title);
                    // Folder rows reuse the file-row layout, so the time slot shows the folder
                    // path.
                    folderHolder.path = (TextView) convertView.findViewById(R.id.time);
                    folderHolder.check = (CheckBox) convertView.findViewById(R.id.checkBox1);
                    folderHolder.open = (ImageButton) convertView.findViewById(R.id.bt_open);
                    if (getSelectMode()) {
                        folderHolder.check.setVisibility(View.VISIBLE);
                        folderHolder.open.setVisibility(View.GONE);
                    } else {
                        folderHolder.check.setVisibility(View.GONE);
                        folderHolder.open.setVisibility(View.VISIBLE);
                    }
                    setActionViewResId(R.id.bt_open);
                    convertView.setTag(folderHolder);
                    break;
                case TYPE_DOWNLOAD_FILE:
                // Both download types share one layout and one holder class; the binding switch
                // below tells them apart.
                case TYPE_DOWNLOAD_FOLDER:
                    convertView = mInflater.inflate(R.layout.download_list_title_item, parent, false);
                    downLoadFileHolder = new DownLoadFileHolder();
                    downLoadFileHolder.icon = (ImageView) convertView.findViewById(R.id.iv_item);
                    downLoadFileHolder.title = (TextView) convertView.findViewById(R.id.title);
                    downLoadFileHolder.message = (TextView) convertView.findViewById(R.id.message);
                    downLoadFileHolder.check = (CheckBox) convertView.findViewById(R.id.checkBox1);
                    downLoadFileHolder.roundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar1);
                    downLoadFileHolder.delete = (ImageButton) convertView.findViewById(R.id.bt_delete);

                    if (getSelectMode()) {
                        downLoadFileHolder.check.setVisibility(View.VISIBLE);
                        downLoadFileHolder.delete.setVisibility(View.GONE);
                        downLoadFileHolder.roundProgressBar.setVisibility(View.GONE);
                    } else {
                        downLoadFileHolder.check.setVisibility(View.GONE);
                        downLoadFileHolder.delete.setVisibility(View.VISIBLE);
                        downLoadFileHolder.roundProgressBar.setVisibility(View.VISIBLE);
                    }
                    this.setActionViewResId(R.id.activity_expandablelistitem_card_content);//下载行无操作栏：只有收起的内容区(不可点)带展开监听
                    convertView.setTag(downLoadFileHolder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_FILE:
                    fileHolder = (FileHolder) convertView.getTag();
                    break;
                case TYPE_FOLDER:
                    folderHolder = (FolderHolder) convertView.getTag();
                    break;
                case TYPE_DOWNLOAD_FILE:
                case TYPE_DOWNLOAD_FOLDER:
                    downLoadFileHolder = (DownLoadFileHolder) convertView.getTag();
                    break;
            }
        }
        // In select mode a tap anywhere on the row toggles that row's checkbox; otherwise the row
        // itself is made non-clickable.
        switch (type) {
            case TYPE_FILE:
                setFileHolder(fileHolder, position);
                if (getSelectMode()) {
                    convertView.setOnClickListener(new OnCheckBoxClickListener(fileHolder.check, position));
                } else {
                    convertView.setClickable(false);
                }
                break;
            case TYPE_FOLDER:
                setFolderHolder(folderHolder, position);
                if (getSelectMode()) {
                    convertView.setOnClickListener(new OnCheckBoxClickListener(folderHolder.check, position));
                } else {
                    convertView.setClickable(false);
                }
                break;
            case TYPE_DOWNLOAD_FILE:
                setDownLoadFileHolder(downLoadFileHolder, position);
                if (getSelectMode()) {
                    convertView.setOnClickListener(new OnCheckBoxClickListener(downLoadFileHolder.check, position));
                } else {
                    convertView.setClickable(false);
                }
                break;
            case TYPE_DOWNLOAD_FOLDER:
                setDownLoadFolderHolder(downLoadFileHolder, position);
                if (getSelectMode()) {
                    convertView.setOnClickListener(new OnCheckBoxClickListener(downLoadFileHolder.check, position));
                } else {
                    convertView.setClickable(false);
                }
                break;
        }
        return convertView;
    }

    @Override
    @NonNull
    public View getContentView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new content view is inflated on every call and convertView is not reused, so button
        // visibility set here never carries over from another row.
        View view = mInflater.inflate(R.layout.list_child_item, parent, false);
        view.findViewById(R.id.imagebutton1).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.imagebutton2).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.imagebutton3).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.imagebutton4).setOnClickListener(mOnClickListener);

        // The position tag is read back by mOnClickListener through each button's parent, so the
        // buttons must stay direct children of this inflated root.
        view.setTag(position);

        if (getItem(position) instanceof FolderInfo)//文件夹隐藏离线下载，并按条件隐藏分享
        {

            // For folders, share is hidden when folder sharing is off in config or when getShare()
            // is 2, and offline download is always hidden.
            if (!AppConfig.config.HAS_FOLDER_SHARE || getItem(position).getShare() == 2)//已共享过的不能再分享
                view.findViewById(R.id.imagebutton3).setVisibility(View.GONE);
            view.findViewById(R.id.imagebutton1).setVisibility(View.GONE);
            //folder模块隐藏离线下载功能
        } else {
            if (getItem(position) instanceof FileInfo && ((FileInfo) getItem(position)).getShare() == 2)//隐藏已经被共享过的文件选项
                view.findViewById(R.id.imagebutton3).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Shared by all four action buttons: it recovers the row position from the parent's tag,
     * resolves the item, and dispatches by button id.
     */
    private android.view.View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) ((View) v.getParent()).getTag();
            int type = getItemViewType(position);
            FileFather ff = null;
            // Only the browse types set ff. For the download types ff stays null, and the
            // callbacks receive null.
            switch (type) {
                case TYPE_FILE:
                    ff = fileInfoData.get(position - folderInfoData.size());
                    break;
                case TYPE_FOLDER:
                    ff = folderInfoData.get(position);
                    break;
            }
            switch (v.getId()) {
                case R.id.imagebutton1://离线下载功能
                    View view = getTitleView(position);
                    // Estimates the row's on-screen offset from the number of rows above it.
                    // Example: height 120, position 7, first visible 4 gives y = 360; width 800
                    // gives x = 100.
                    int y = view.getHeight() * (position - getListViewWrapper().getFirstVisiblePosition());
                    int x = view.getWidth() / 8;

                    mItemChildClick.onItemDownload(ff, x, y);
                    break;
                case R.id.imagebutton2://删除
                    mItemChildClick.onItemDelete(ff);
                    break;
                case R.id.imagebutton3://分享
                    mItemChildClick.onItemShare(ff);
                    break;
                case R.id.imagebutton4://更多
                    mItemChildClick.onItemMore(ff);
                    break;
            }
        }
    };
    /**
     * Updates the open button level of the title row whose expand state changed. A null title view
     * or a download holder leaves nothing to update.
     */
    private ExpandableListItemAdapter.ExpandCollapseListener expandCollapseListener = new ExpandableListItemAdapter.ExpandCollapseListener() {
        @Override
        public void onItemExpanded(int position) {
            View titleView = getTitleView(position);
            if (titleView != null) {
                Object obj = getTitleView(position).getTag();
                if (obj != null) {
                    if (obj instanceof FileHolder) {
                        change2Open(((FileHolder) obj).open);
                    } else if (obj instanceof FolderHolder) {
                        change2Open(((FolderHolder) obj).open);
                    }
                }
            }
        }

        @Override
        public void onItemCollapsed(int position) {
            View titleView = getTitleView(position);
            if (titleView != null) {
                Object obj = getTitleView(position).getTag();
                if (obj != null) {
                    if (obj instanceof FileHolder) {
                        change2Closed(((FileHolder) obj).open);
                    } else if (obj instanceof FolderHolder) {
                        change2Closed(((FolderHolder) obj).open);
                    }
                }
            }
        }
    };

    /**
     * Replaces the action callback for later clicks; views already built use the field when
     * clicked, so they pick up the change.
     */
    public void setmItemChildClick(ItemChildClick mItemChildClick) {
        this.mItemChildClick = mItemChildClick;
    }

    public boolean isShowDownLoadState() {
        return showDownLoadState;
    }

    /**
     * Only stores the flag. Rows change type and layout the next time the list binds them, for
     * example after notifyDataSetChanged.
     */
    public void setShowDownLoadState(boolean showDownLoadState) {
        this.showDownLoadState = showDownLoadState;
    }

    /**
     * Callbacks for the four actions in a row's expanded strip, each given the row's FileFather.
     * onItemDownload also receives an approximate on-screen x and y of the row.
     */
    public interface ItemChildClick {
        /**
         * 删除
         */
        void onItemDelete(final FileFather ff);

        /**
         * 离线下载
         */
        void onItemDownload(final FileFather ff, float x, float y);

        /**
         * 分享
         */
        void onItemShare(final FileFather ff);

        /**
         * 更多
         */
        void onItemMore(final FileFather ff);

    }

    /**
     * After the base class records the selection, the activity's title is updated with the new
     * checked count; the three overrides below follow the same order.
     */
    @Override
    public void onSelect(int position) {
        super.onSelect(position);
        context.setChoiceTitle(getChecked_num());
    }


    @Override
    public void onDisSelect(int position) {
        super.onDisSelect(position);
        context.setChoiceTitle(getChecked_num());
    }


    @Override
    public void selectAll() {
        super.selectAll();
        context.setChoiceTitle(getChecked_num());
    }

    @Override
    public void disSelectAll() {
        super.disSelectAll();
        context.setChoiceTitle(getChecked_num());
    }

    /**
     * Deletes the path if it exists, then moves up one level: if the parent is not a directory or
     * is an empty directory, the same method runs on it. Example: removing the last file in
     * savePath also removes savePath, then checks savePath's parent, stopping at the first
     * directory that is not empty.
     */
    private void deleteFile(String destDirPath) {
        File files = new File(destDirPath);
        if (files.exists()) {
            files.delete();
        }
        File file = files.getParentFile();
        if (file.exists()) {
            if (!file.isDirectory() || file.listFiles().length == 0) {
                deleteFile(file.getAbsolutePath());
            }
        }
    }
}
