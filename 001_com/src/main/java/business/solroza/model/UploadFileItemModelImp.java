/*
 * Binds upload records to list rows. The title row has icon, name, progress bar, byte counts and a
 * state label. The child row has a state button and a delete button. Rows are reused when their
 * tag holds the matching holder. refreshItem rebinds only the upload state, so progress updates
 * skip a full rebind. The state button's tag, set from the numeric state, decides a click's
 * action: pause through the UploadController, or hand the record to the listener.
 */
package business.solroza.model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import business.solroza.R;
import business.solroza.upload.UploadController;
import business.solroza.utils.FileIconLoader;
import business.solroza.utils.ServiceLocator;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obnotro.upload.bean.UploadRecord;
import com.obnotro.upload.bean.UploadState;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;

import java.io.File;

public class UploadFileItemModelImp implements ItemModel<UploadRecord> {

    /**
     * Shared by every title row; picks the icon from the local file.
     */
    protected FileIconLoader fileIconHelper;

    /**
     * Receives delete, state and row clicks; used without a null check.
     */
    protected OnUploadItemClickListener mOnItemClickListener;

    public UploadFileItemModelImp(OnUploadItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
        fileIconHelper = new FileIconLoader();
    }

    @Override
    public View fillItem(Context context, int position, View itemView, ViewGroup parent, final UploadRecord record, String header) {
        UploadFileItemModelImp.UploadTitleViewHolder viewHolder;
        // A null view, a missing tag or a child-row tag all lead to inflating a new title row.
        if (itemView != null && itemView.getTag() != null && itemView.getTag() instanceof UploadTitleViewHolder) {
            viewHolder = (UploadFileItemModelImp.UploadTitleViewHolder) itemView.getTag();
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_upload_title_item, parent, false);
            viewHolder = new UploadFileItemModelImp.UploadTitleViewHolder(itemView);
            itemView.setTag(viewHolder);
        }

        setFileView(context, record, viewHolder, position);

        // Replaced on each fill so the click carries the current position and record.
        itemView.setOnClickListener(new UploadItemClickListener(context, position, itemView, record));
        return itemView;
    }

    @Override
    public View fillContentItem(final Context context, final int position, View itemView, ViewGroup parent, final UploadRecord record, String header) {
        UploadFileItemModelImp.UploadChildViewHolder viewHolder;
        // Same reuse rule, keyed on UploadChildViewHolder.
        if (itemView != null && itemView.getTag() != null && itemView.getTag() instanceof UploadChildViewHolder) {
            viewHolder = (UploadFileItemModelImp.UploadChildViewHolder) itemView.getTag();
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_upload_child_item, parent, false);
            viewHolder = new UploadFileItemModelImp.UploadChildViewHolder(itemView);
            itemView.setTag(viewHolder);
        }
        // Also installs the state button's click handler, which reads the tag that bindUploadState
        // sets.
        viewHolder.bindRecord(record);

        // Delete uses the position captured at bind time, unlike the state button, which asks the
        // holder at click time.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onDeleteClick(context, position, view, record);
            }
        });

        return itemView;
    }

    /**
     * Refreshes only the state part of an existing row. The holder type in the tag picks which
     * views update. A null view or a non-UploadRecord object leaves the row untouched.
     */
    @Override
    public void refreshItem(Context context, int position, View convertView, Object object) {
        if (convertView != null && object instanceof UploadRecord) {
            Object tag = convertView.getTag();
            if(tag != null && tag instanceof UploadTitleViewHolder) {
                ((UploadTitleViewHolder) convertView.getTag()).bindUploadState(((UploadRecord) object).getUploadState());
            } else if(tag != null && tag instanceof UploadChildViewHolder) {
                ((UploadChildViewHolder) convertView.getTag()).bindUploadState(((UploadRecord) object).getUploadState());
            }
        }
    }

    private void setFileView(Context context, UploadRecord record, UploadTitleViewHolder viewHolder, int position) {
        // The icon comes from the local file at savePath/saveName.
        fileIconHelper.setFileIcon(viewHolder.iconView, new File(record.getSavePath(), record.getSaveName()));
        viewHolder.bindRecord(record);
    }

    /**
     * class for: 文件列表item的点击事件参数
     */
    public class UploadItemClickListener implements View.OnClickListener {
        private Context context;
        private int position;
        private View view;
        private UploadRecord record;

        /**
         * Stores the row's values at bind time. onClick reports the stored row view, not the
         * clicked one.
         */
        public UploadItemClickListener(Context context, int position, View view, UploadRecord record) {
            this.position = position;
            this.view = view;
            this.record = record;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            mOnItemClickListener.onItemClick(context, position, view, record);
        }
    }

    /**
     * class for: 文件的viewholder
     */
    public class UploadTitleViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView iconView;
        public TextView titleView;
        public TextView messageView;
        public TextView stateView;
        public ProgressBar progressBar;

        public ImageView openButton;

        private Context context;

        /**
         * Looks up the title row's views once per inflation. bt_open is cast to ImageButton, which
         * the ImageView field can hold.
         */
        public UploadTitleViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.iv_item);
            titleView = (TextView) itemView.findViewById(R.id.title);
            messageView = (TextView) itemView.findViewById(R.id.message);
            stateView = (TextView) itemView.findViewById(R.id.state_tv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            openButton = (ImageButton) itemView.findViewById(R.id.bt_open);
            context = itemView.getContext();

        }

        /**
         * Sets the name and shows the open button, then hands the state-dependent parts to
         * bindUploadState.
         */
        public void bindRecord(UploadRecord record) {
            UploadState state = record.getUploadState();
            titleView.setText(record.getUploadName());

            openButton.setVisibility(View.VISIBLE);

            bindUploadState(state);
        }

        /**
         * Derives percent and size text from the state. It is called on full binds and on
         * refreshItem updates.
         */
        public void bindUploadState(UploadState state) {
            int uploadState = state.getState();
            long progressSize = state.getOffset();
            long totalSize = state.getTotalSize();
            // A non-zero encrypted size from the digest info replaces getTotalSize() for both the
            // percent and the size text.
            if (state.getDigestInfo() != null && state.getDigestInfo().getEnc_size() != 0) {
                totalSize = state.getDigestInfo().getEnc_size();
            }
            // Multiplies as long before the int cast. A zero total gives 0 instead of dividing by
            // zero. Offset 512 of 2048 gives 25, and an offset past the total is clamped to 100
            // below.
            int progressPercent = totalSize == 0 ? 0 : (int) (progressSize * 100 / totalSize);
            if (progressPercent > 100) {
                progressPercent = 100;
            }

            // Stores the raw state on the bar's tag alongside its progress.
            progressBar.setTag(uploadState);
            // 9989/9995 zero the bar and clear the label. 9990/9991 show the waiting text; 9992,
            // 9997 and 9998 show the percent. 9993 shows the stop text and 9996 shows the error
            // code's message. 9994 and 9999 set only the bar, leaving the label text as it was.
            // Any other state changes neither.
            switch (uploadState) {
                case 9989:
                case 9995:
                    progressBar.setProgress(0);
                    stateView.setText("");
                    break;
                case 9990:
                    progressBar.setProgress(progressPercent);
                    stateView.setText(FormatUtils.getStringRes(R.string.upload_waiting));
                    break;
                case 9991:
                    progressBar.setProgress(progressPercent);
                    stateView.setText(FormatUtils.getStringRes(R.string.upload_waiting));
                    break;
                case 9992:
                    progressBar.setProgress(progressPercent);
                    stateView.setText(FormatUtils.getFormattedString(R.string.upload_progress, "" + progressPercent));
                    break;
                case 9993:
                    progressBar.setProgress(progressPercent);
                    stateView.setText(FormatUtils.getStringRes(R.string.upload_stop));
                    break;
                case 9994:
                    progressBar.setProgress(progressPercent);
                    break;
                case 9996:
                    progressBar.setProgress(0);
                    stateView.setText(RxUtils.toDisplayMessageFromCode(state.getErrorCode()));
                    break;
                case 9997:
                    progressBar.setProgress(progressPercent);
                    stateView.setText(FormatUtils.getFormattedString(R.string.upload_progress, "" + progressPercent));
                    break;
                case 9998:
                    progressBar.setProgress(progressPercent);
                    stateView.setText(FormatUtils.getFormattedString(R.string.upload_progress, "" + progressPercent));
                    break;
                case 9999:
                    progressBar.setProgress(0);
                    break;
            }

            // For 9989 and 9995 the bar is hidden and only the total shows. Otherwise the bar is
            // visible and the text gives progress and total, such as formatted 512 and 2048 bytes.
            if(uploadState == 9995 || uploadState == 9989) {
                progressBar.setVisibility(View.GONE);
                messageView.setText(FormatUtils.formatSize(totalSize));
            } else {
                progressBar.setVisibility(View.VISIBLE);
                messageView.setText(FormatUtils.getFormattedString(R.string.upload_size, FormatUtils.formatSize(progressSize), FormatUtils.formatSize(totalSize)));
            }
        }
    }

    /**
     * class for: 文件的viewholder
     */
    public class UploadChildViewHolder extends RecyclerView.ViewHolder {

        public ImageButton statesButton;
        public ImageButton deleteButton;

        private Context context;

        /**
         * Fetched from ServiceLocator once per holder and used to pause uploads directly from the
         * state button.
         */
        public UploadController uploadManager;

        public UploadChildViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            statesButton = (ImageButton) itemView.findViewById(R.id.states_btn);
            deleteButton = (ImageButton) itemView.findViewById(R.id.delete_btn);

            context = itemView.getContext();

            uploadManager = ServiceLocator.getInstance().getLocalStore();
        }

        /**
         * Binds the state, then attaches a click handler that captures this record.
         */
        public void bindRecord(final UploadRecord record) {
            bindUploadState(record.getUploadState());

            statesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A missing tag counts as 9991, which pauses. 9991, 9992, 9997 and 9998 pause
                    // through uploadManager. 9990, 9993, 9994, 9996 and 9999 call onStatesClick
                    // with getAdapterPosition() read at click time and a null view. Other values
                    // do nothing.
                    switch ((view.getTag() == null)? 9991 : (int) view.getTag()) {
                        case 9990:
                            mOnItemClickListener.onStatesClick(context, getAdapterPosition(), null, record);
                            break;
                        case 9991:
                            uploadManager.pauseUpload(record);
                            break;
                        case 9992:
                            uploadManager.pauseUpload(record);
                            break;
                        case 9993:
                            mOnItemClickListener.onStatesClick(context, getAdapterPosition(), null, record);
                            break;
                        case 9994:
                            mOnItemClickListener.onStatesClick(context, getAdapterPosition(), null, record);
                            break;
                        case 9996:
                            mOnItemClickListener.onStatesClick(context, getAdapterPosition(), null, record);
                            break;
                        case 9997:
                            uploadManager.pauseUpload(record);
                            break;
                        case 9998:
                            uploadManager.pauseUpload(record);
                            break;
                        case 9999:
                            mOnItemClickListener.onStatesClick(context, getAdapterPosition(), null, record);
                            break;
                    }
                }
            });
        }

        public void bindUploadState(UploadState state) {
            int uploadState = state.getState();
            // The click handler reads this tag, so a refresh must run before a click for it to act
            // on the new state.
            statesButton.setTag(uploadState);
            // Levels: 5 for 9989/9995, 3 for 9991, 4 for 9992/9997/9998, and 1 for 9990, 9993,
            // 9994, 9996 and 9999. Unlisted states keep the previous level.
            switch (uploadState) {
                case 9989:
                case 9995:
                    statesButton.getDrawable().setLevel(5);
                    break;
                case 9990:
                    statesButton.getDrawable().setLevel(1);
                    break;
                case 9991:
                    statesButton.getDrawable().setLevel(3);
                    break;
                case 9992:
                    statesButton.getDrawable().setLevel(4);
                    break;
                case 9993:
                    statesButton.getDrawable().setLevel(1);
                    break;
                case 9994:
                    statesButton.getDrawable().setLevel(1);
                    break;
                case 9996:
                    statesButton.getDrawable().setLevel(1);
                    break;
                case 9997:
                    statesButton.getDrawable().setLevel(4);
                    break;
                case 9998:
                    statesButton.getDrawable().setLevel(4);
                    break;
                case 9999:
                    statesButton.getDrawable().setLevel(1);
                    break;
            }

            // Hidden for 9989 and 9995, matching the title row, where the progress bar is hidden
            // for the same states.
            if (uploadState == 9995 || uploadState == 9989) {
                statesButton.setVisibility(View.GONE);
            } else {
                statesButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Callbacks for delete, state-button and whole-row clicks. onStatesClick receives a null view.
     */
    public interface OnUploadItemClickListener {
        void onDeleteClick(Context context, int position, View view, UploadRecord record);

        void onStatesClick(Context context, int position, View view, UploadRecord record);

        void onItemClick(Context context, int position, View view, UploadRecord record);
    }
}
