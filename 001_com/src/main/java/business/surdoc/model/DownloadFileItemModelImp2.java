/*
 * Binds download records to two kinds of list rows: a title row showing name, version, progress
 * and size, and a content row with action buttons and a round progress control. fillItem and
 * fillContentItem reuse the view passed in when its tag already holds the matching holder type;
 * otherwise they inflate a new layout and store a new holder as the tag. refreshItem later uses
 * that tag to update a row in place without rebinding. The download flag drives both holders. It
 * picks the status text and progress for the title row, and the drawable level, button visibility
 * and click action (start or pause through the DownloadController) for the content row. User
 * actions are forwarded to the DownloadActionListener given at construction.
 */
package business.surdoc.model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import business.surdoc.R;
import business.solroza.download.DownloadController;
import business.solroza.utils.FileIconLoader;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.surdoc.view.RoundProgressBar;


import com.obnotro.exception.NetworkNotAllowException;
import com.obnotro.storage.greenDao.Download;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;
import business.solroza.model.ItemModel;

/**
 * One instance serves every row it fills, so the listener and icon loader fields are shared by all
 * of them.
 */
public class DownloadFileItemModelImp2 implements ItemModel<Download> {
    /**
     * Receives the row click and each button click; each handler calls it directly, so the
     * constructor argument must not be null.
     */
    protected DownloadActionListener mOnItemClickListener;
    /**
     * Created once per model and used by setFileView to pick the title-row icon from the file
     * name.
     */
    protected FileIconLoader fileIconHelper;

    public DownloadFileItemModelImp2(DownloadActionListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        fileIconHelper = new FileIconLoader();
    }

    @Override
    public void refreshItem(Context context, int position, View recycledViewItem, Object fileInfo) {
        // Updates only the state-dependent parts of an already bound row, chosen by the holder
        // type stored in the view tag: title rows get updateProgress, content rows get
        // updateState. A null view, a view without such a tag, or a fileInfo that is not a
        // Download leaves the row unchanged, and no click listeners are replaced here.
        if (recycledViewItem != null && recycledViewItem.getTag()!=null && recycledViewItem.getTag() instanceof DownloadTitleViewHolder && fileInfo instanceof Download) {
            ((DownloadTitleViewHolder) recycledViewItem.getTag()).updateProgress((Download) fileInfo);
        } else if (recycledViewItem != null && recycledViewItem.getTag()!=null &&recycledViewItem.getTag() instanceof DownloadChildViewHolder && fileInfo instanceof Download) {
            ((DownloadChildViewHolder) recycledViewItem.getTag()).updateState((Download) fileInfo);
        }
    }

    @Override
    public View fillItem(final Context context, int position, View recycledViewItem, ViewGroup parent, final Download download, String parentId) {
        DownloadTitleViewHolder holder;
        // Reuse happens only when the tag is a title holder; a content-row view or a fresh view
        // falls through to inflation, and the new holder is saved as the tag so later reuse and
        // refreshItem can find it.
        if (recycledViewItem != null && recycledViewItem.getTag()!=null && recycledViewItem.getTag() instanceof DownloadTitleViewHolder) {
            holder = (DownloadTitleViewHolder) recycledViewItem.getTag();
        } else {
            LayoutInflater mInflate = LayoutInflater.from(context);
            recycledViewItem = mInflate.inflate(R.layout.list_download_title_item, parent, false);
            holder = new DownloadTitleViewHolder(recycledViewItem);
            recycledViewItem.setTag(holder);
        }
        setFileView(context, download, holder, position);
        // A new listener on every fill captures the current position and download, so a recycled
        // row never reports the item it showed before.
        recycledViewItem.setOnClickListener(new DownloadItemClickListener(context, position, recycledViewItem, download));

        return recycledViewItem;
    }

    @Override
    public View fillContentItem(final Context context, final int position, View recycledViewItem, ViewGroup parent, final Download download, String parentId) {
        DownloadChildViewHolder holder;
        // Same reuse rule as fillItem, keyed on the content holder type, so title and content
        // views are never mixed up.
        if (recycledViewItem != null && recycledViewItem.getTag()!=null && recycledViewItem.getTag() instanceof DownloadChildViewHolder) {
            holder = (DownloadChildViewHolder) recycledViewItem.getTag();
        } else {
            LayoutInflater mInflate = LayoutInflater.from(context);
            recycledViewItem = mInflate.inflate(R.layout.list_download_child_item, parent, false);
            holder = new DownloadChildViewHolder(recycledViewItem);
            recycledViewItem.setTag(holder);
        }
        // bind also wires the round progress button, the only control in this row that calls the
        // controller instead of the listener.
        holder.bind(download);
        // Each button listener is replaced on every fill so the captured position and download
        // match this row's current item.
        holder.uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onUploadClick(context, position, view, download);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onDeleteClick(context, position, view, download);
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onShareClick(context, position, view, download);
            }
        });
        holder.renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onRenameClick(context, position, view, download);
            }
        });
        return recycledViewItem;
    }

    /**
     * Sets the icon from the file name, then lets the holder fill the text, version and progress
     * views.
     */
    private void setFileView(Context context, Download fileInfo, DownloadTitleViewHolder holder, final int position) {
        fileIconHelper.setFileIcon(holder.icon, fileInfo.getSurName());
        holder.bind(fileInfo);
    }

    /**
     * Holds the title-row views and fills them from a Download; updateProgress can be called alone
     * to refresh progress without redoing the name and version.
     */
    public class DownloadTitleViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        public DownloadController controller;

        public DownloadTitleViewHolder(View view) {
            super(view);
            view.setClickable(true);
            icon = (ImageView) view.findViewById(R.id.iv_item);
            titleView = (TextView) view.findViewById(R.id.title);
            sizeView = (TextView) view.findViewById(R.id.size);
            dateView = (TextView) view.findViewById(R.id.date);
            versionView = (TextView) view.findViewById(R.id.version_num);
            stateView = (TextView) view.findViewById(R.id.state_tv);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            checkboxArea = (FrameLayout) view.findViewById(R.id.category_file_checkbox_area);
            checkbox = (ImageView) view.findViewById(R.id.file_checkbox);
            openButton = (ImageButton) view.findViewById(R.id.bt_open);

            // The row view's context is kept for resolving the version string in bind.
            context = view.getContext();
            controller = ServiceLocator.getInstance().getFileStore();
        }

        public void bind(Download download) {
            // The checkbox area is hidden and the open button shown on every bind, whatever the
            // download state.
            checkboxArea.setVisibility(View.GONE);
            titleView.setText(download.getSurName());
            // The version text is set even for version 1; INVISIBLE, unlike GONE, keeps its layout
            // space, so rows line up whether or not the number shows.
            versionView.setText(context.getString(R.string.version_num, download.getVersion()));
            if(download.getVersion() == 1){
                versionView.setVisibility(View.INVISIBLE);
            }else{
                versionView.setVisibility(View.VISIBLE);
            }
            openButton.setVisibility(View.VISIBLE);
            updateProgress(download);
        }

        /**
         * Derives a 0 to 100 percentage from the downloaded and total byte counts. The download
         * flag then chooses the bar value and status text. Finally, the size and date lines switch
         * between the layout for flag 9998 and the one for every other flag.
         */
        public void updateProgress(Download download) {
            int state = download.getDownloadFlag();
            long currentSize = download.getDownloadSize();
            long totalSize = download.getTotalSize();
            int progress;
            // A zero total would divide by zero, so the percentage falls back to 0.
            if (totalSize == 0) {
                progress = 0;
            } else {
                // Multiplying before dividing keeps precision in long arithmetic: 512 of 2048
                // bytes gives 51200 / 2048 = 25.
                progress = (int) (100 * currentSize / totalSize);
            }
            // Clamps when the downloaded count exceeds the total; for example 3000 of 2000 gives
            // 150, shown as 100.
            if (progress > 100) {
                progress = 100;
            }
            // Flags 9992 and 9995 show the percentage in the status text, 9990 and 9991 the
            // waiting text, and 9993 the stop text. 9996, 9998 and 9999 reset the bar to 0, and
            // 9996 also shows a message derived from the error code. 9997 sets only the bar, and
            // any other flag changes neither view.
            switch (state) {
                case 9990:
                    progressBar.setProgress(progress);
                    stateView.setText(FormatUtils.getStringRes(R.string.download_waiting));
                    break;
                case 9991:
                    progressBar.setProgress(progress);
                    stateView.setText(FormatUtils.getStringRes(R.string.download_waiting));
                    break;
                case 9992:
                    progressBar.setProgress(progress);
                    stateView.setText(FormatUtils.getFormattedString(R.string.download_progress, new Object[]{"" + progress}));
                    break;
                case 9993:
                    progressBar.setProgress(progress);
                    stateView.setText(FormatUtils.getStringRes(R.string.download_stop));
                    break;
                case 9994:
                    progressBar.setProgress(progress);
                    stateView.setText("");
                    break;
                case 9995:
                    progressBar.setProgress(progress);
                    stateView.setText(FormatUtils.getFormattedString(R.string.download_progress, new Object[]{"" + progress}));
                    break;
                case 9996:
                    progressBar.setProgress(0);
                    stateView.setText(RxUtils.toDisplayMessage(download.getErrorCode()));
                    break;
                case 9997:
                    progressBar.setProgress(progress);
                    break;
                case 9998:
                    progressBar.setProgress(0);
                    stateView.setText("");
                    break;
                case 9999:
                    progressBar.setProgress(0);
                    stateView.setText("");
                    break;
            }
            currentSize = download.getDownloadSize();
            totalSize = download.getTotalSize();
            // For flag 9998 the bar is hidden and the size line shows the size from
            // SurUtil.getFileSize2 plus the last-modified date; otherwise the size line shows
            // downloaded and total sizes and the date is blank.
            if (state == 9998) {
                progressBar.setVisibility(View.GONE);
                sizeView.setText(FormatUtils.getFormattedString(R.string.item_size,
                    new Object[]{FormatUtils.formatSize(SurUtil.getFileSize2(download))}));
                long time = SurUtil.getLastModified(download);
                // A last-modified time of 0 leaves the date empty rather than formatting it.
                dateView.setText(time == 0 ? "" : FormatUtils.getFormattedString(R.string.item_time,
                    new Object[]{FormatUtils.formatDateMinute(time)}));
            } else {
                // Visibility is set in both branches so a recycled row keeps no bar state from its
                // previous item.
                progressBar.setVisibility(View.VISIBLE);
                sizeView.setText(FormatUtils.getFormattedString(R.string.upload_size,
                    new Object[]{FormatUtils.formatSize(currentSize), FormatUtils.formatSize(totalSize)}));
                dateView.setText("");
            }
        }

        public TextView titleView;
        public TextView sizeView;
        public TextView dateView;
        public ImageView icon;
        public ImageView checkbox;
        public ImageView openButton;
        public FrameLayout checkboxArea;
        public TextView versionView;
        public ProgressBar progressBar;
        public TextView stateView;

    }

    /**
     * Holds the content-row buttons; the round progress button's tag carries the last download
     * flag so its click handler knows whether to start or pause.
     */
    public class DownloadChildViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        public DownloadController controller;

        public DownloadChildViewHolder(View view) {
            super(view);
            view.setClickable(true);
            uploadButton = (ImageButton) view.findViewById(R.id.upload_btn);
            deleteButton = (ImageButton) view.findViewById(R.id.delete_btn);
            shareButton = (ImageButton) view.findViewById(R.id.share_btn);
            renameButton = (ImageButton) view.findViewById(R.id.rename_btn);
            progressButton = (RoundProgressBar) view.findViewById(R.id.roundProgressBar1);

            context = view.getContext();
            // The controller from the ServiceLocator is what the progress button's click handler
            // uses to start and pause.
            controller = ServiceLocator.getInstance().getFileStore();
        }

        public void bind(final Download download) {
            // Rename stays hidden for download rows even though fillContentItem still attaches its
            // listener.
            renameButton.setVisibility(View.GONE);
            updateState(download);
            // The handler captures this download object but reads the state from the button tag,
            // that is, the flag from the last updateState, not the download's current flag.
            progressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no tag the click is treated as flag 9991 and pauses.
                    final int tag = view.getTag() != null ? ((Integer) view.getTag()) : 9991;
                    // Flags 9990, 9993, 9994, 9996 and 9999 notify the listener and start the
                    // download; 9991, 9992, 9995 and 9997 pause it; 9998 and unknown flags do
                    // nothing.
                    switch (tag) {
                        case 9999:
                            handleStateClick(download);
                            break;
                        case 9996:
                            handleStateClick(download);
                            break;
                        case 9995:
                            controller.pause(controller.toRecord(download));
                            break;
                        case 9994:
                            handleStateClick(download);
                            break;
                        case 9993:
                            handleStateClick(download);
                            break;
                        case 9992:
                            controller.pause(controller.toRecord(download));
                            break;
                        case 9990:
                            handleStateClick(download);
                            break;
                        case 9997:
                            controller.pause(controller.toRecord(download));
                            break;
                        case 9991:
                            controller.pause(controller.toRecord(download));
                        default:
                            break;
                    }
                }

                // Notifies the listener before asking the controller to start; if start throws
                // NetworkNotAllowException it is only printed, so the listener call is the sole
                // effect.
                private void handleStateClick(Download download) {
                    // Passes the holder's adapter position and a null view, unlike the other
                    // callbacks, which get the position given to fillContentItem.
                    mOnItemClickListener.onDownloadStateClick(context, DownloadChildViewHolder.this.getAdapterPosition(), null, download);
                    try {
                        controller.start(controller.toRecord(download));
                    } catch (NetworkNotAllowException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        /**
         * Stores the flag in the progress button's tag for the click handler, sets the drawable
         * level from it, and shows share and upload only when the flag is 9998.
         */
        public void updateState(Download download) {
            final int state = download.getDownloadFlag();
            progressButton.setTag(state);
            // Levels are 1 for 9990, 9993, 9994, 9996 and 9999; 3 for 9991; 4 for 9992, 9995 and
            // 9997; 5 for 9998. Any other flag keeps the previous level.
            switch (state) {
                case 9990:
                    progressButton.getDrawable().setLevel(1);
                    break;
                case 9991:
                    progressButton.getDrawable().setLevel(3);
                    break;
                case 9992:
                    progressButton.getDrawable().setLevel(4);
                    break;
                case 9993:
                    progressButton.getDrawable().setLevel(1);
                    break;
                case 9994:
                    progressButton.getDrawable().setLevel(1);
                    break;
                case 9995:
                    progressButton.getDrawable().setLevel(4);
                    break;
                case 9996:
                    progressButton.getDrawable().setLevel(1);
                    break;
                case 9997:
                    progressButton.getDrawable().setLevel(4);
                    break;
                case 9998:
                    progressButton.getDrawable().setLevel(5);
                    break;
                case 9999:
                    progressButton.getDrawable().setLevel(1);
                    break;
            }
            // The progress button and the share and upload pair are never shown together; both
            // branches set all three so a recycled row is fully reset.
            if (state == 9998) {
                progressButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
                uploadButton.setVisibility(View.VISIBLE);
            } else {
                progressButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.GONE);
                uploadButton.setVisibility(View.GONE);
            }
        }

        public ImageButton uploadButton;
        public ImageButton shareButton;
        public ImageButton deleteButton;
        public ImageButton renameButton;
        public RoundProgressBar progressButton;
    }

    /**
     * Forwards a row click with the position, row view and download captured when the row was
     * filled; the clicked view v itself is not passed on.
     */
    public class DownloadItemClickListener implements View.OnClickListener {
        private Context context;
        private int position;
        private View view;
        private Download download;

        public DownloadItemClickListener(Context context, int position, View view, Download download) {
            this.position = position;
            this.view = view;
            this.download = download;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            mOnItemClickListener.onItemClick(context, position, view, download);
        }
    }

    /**
     * Callbacks for user actions on download rows; position is the fill-time position except for
     * onDownloadStateClick, which gets the adapter position and a null view.
     */
    public interface DownloadActionListener {
        void onItemClick(Context context, int position, View view, Download download);

        void onUploadClick(Context context, int position, View view, Download download);

        void onShareClick(Context context, int position, View view, Download download);

        void onDeleteClick(Context context, int position, View view, Download download);

        void onRenameClick(Context context, int position, View view, Download download);

        void onDownloadStateClick(Context context, int position, View view, Download download);
    }
}
