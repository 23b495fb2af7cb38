/*
 * Binds share-link file records to list rows in two layouts. The title row shows icon, name, size,
 * expiry and link status. The child row holds delete, link-state and send buttons. Each fill
 * method reuses the given view when its tag holds the matching holder, else inflates and tags a
 * new one. Clicks go to the OnShareLinkItemClickListener passed to the constructor, with context,
 * position, view and record.
 */
package business.solroza.model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import business.solroza.R;
import business.solroza.utils.FileIconLoader;
import business.solroza.utils.SurUtil;
import business.solroza.view3.IconTextHolder;

import com.obnotro.bean3.ShareLinkFileInfo;
import com.obnotro.utils.FormatUtils;

/**
 * 外联共享
 */
public class ShareLinkFileItemModelImp implements ItemModel<ShareLinkFileInfo> {

    /**
     * One loader shared by every row this model fills; it sets icons from a file name or as a
     * folder icon.
     */
    protected FileIconLoader fileIconHelper;
    /**
     * Receives every click and is dereferenced without a null check when a click fires, so it must
     * be non-null.
     */
    protected OnShareLinkItemClickListener mOnItemClickListener;

    public ShareLinkFileItemModelImp(OnShareLinkItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;

        fileIconHelper = new FileIconLoader();
    }

    @Override
    public View fillItem(Context context, int position, View itemView, ViewGroup parent, final ShareLinkFileInfo fileInfo, String header) {
        ShareLinkTitleViewHolder viewHolder;
        // instanceof already fails on a null tag. A view tagged with any other holder, such as a
        // child row, is not reused; a fresh title row is inflated instead.
        if (itemView != null && itemView.getTag() != null && itemView.getTag() instanceof ShareLinkTitleViewHolder) {
            viewHolder = (ShareLinkTitleViewHolder) itemView.getTag();
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_share_link_file_title_item, parent, false);
            viewHolder = new ShareLinkTitleViewHolder(itemView);
            itemView.setTag(viewHolder);
        }

        // Folders and files share the title layout and differ only in icon, size text and version
        // label.
        if (SurUtil.isFolder(fileInfo)) {
            setFolderView(context, fileInfo, viewHolder, position);
        } else {
            setFileView(context, fileInfo, viewHolder, position);
        }

        // A new listener is attached on every fill, so a click reports the position and record of
        // the latest binding.
        itemView.setOnClickListener(new ShareLinkItemClickListener(context, position, itemView, fileInfo));
        return itemView;
    }

    /**
     * Nothing to refresh: share-link rows change only through the fill methods.
     */
    @Override
    public void refreshItem(Context context, int position, View convertView, Object object) {

    }

    @Override
    public View fillContentItem(Context context, int position, View itemView, ViewGroup parent, final ShareLinkFileInfo fileInfo, String header) {
        ShareLinkChildViewHolder viewHolder;
        // Same reuse rule as the title row, keyed on ShareLinkChildViewHolder.
        if (itemView != null && itemView.getTag() != null && itemView.getTag() instanceof ShareLinkChildViewHolder) {
            viewHolder = (ShareLinkChildViewHolder) itemView.getTag();
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_share_link_file_child_item, parent, false);
            viewHolder = new ShareLinkChildViewHolder(itemView);
            itemView.setTag(viewHolder);
        }

        // Each bind replaces all three button listeners, so the captured context, position and
        // fileInfo always belong to the current binding.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onDeleteClick(context, position, view, fileInfo);
            }
        });

        viewHolder.shareLinkStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onShareLinkStateClick(context, position, view, fileInfo);
            }
        });

        viewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onSendClick(context, position, view, fileInfo);
            }
        });

        // A valid link (flag 1) sets drawable level 0 and any other flag sets level 1, so a flag
        // of 0 shows the level-1 image.
        viewHolder.shareLinkStateButton.getDrawable().setLevel(fileInfo.getSharelinkIsValid() == 1 ? 0 : 1);

        return itemView;
    }

    /**
     * Fills the title row for a plain file: icon from the name, formatted size, expiry, version
     * and link status.
     */
    private void setFileView(Context context, ShareLinkFileInfo file, final ShareLinkTitleViewHolder viewHolder, int position) {
        fileIconHelper.setFileIcon(viewHolder.iconView, file.getFileName());
        viewHolder.checkboxArea.setVisibility(View.GONE);
        viewHolder.titleView.setText(file.getFileName());
        viewHolder.sizeView.setText(FormatUtils.getFormattedString(R.string.item_size, FormatUtils.formatSize(file.getFileSize())));
        // An expiry of 0 shows the forever string; any other value is formatted to the minute.
        viewHolder.timeView.setText(FormatUtils.getFormattedString(R.string.item_expire_time, file.getSharelinkExpireTime() == 0L ? FormatUtils.getStringRes(R.string.share_validity_period_forever) : FormatUtils.formatDateMinute(file.getSharelinkExpireTime())));

        viewHolder.openButton.setVisibility(View.VISIBLE);

        // Versions 0 and 1 hide the label as INVISIBLE, which keeps its space so the row doesn't
        // shift. Version 3 shows version_num filled with 3.
        if (file.getFileVersionNo() == 1 || file.getFileVersionNo() == 0) {
            viewHolder.versionNumView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.versionNumView.setVisibility(View.VISIBLE);
            viewHolder.versionNumView.setText(context.getString(R.string.version_num, file.getFileVersionNo()));
        }

        // The status label appears only when the flag is not 1.
        if (file.getSharelinkIsValid() == 1) {
            viewHolder.shareLinkStateView.setVisibility(View.GONE);
        } else {
            viewHolder.shareLinkStateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the title row for a folder: folder icon, empty size and a hidden version label, with
     * the same expiry and status rules as files.
     */
    private void setFolderView(Context context, ShareLinkFileInfo file, final ShareLinkTitleViewHolder viewHolder, int position) {
        fileIconHelper.setFolderIcon(viewHolder.iconView);
        viewHolder.checkboxArea.setVisibility(View.GONE);
        viewHolder.titleView.setText(file.getFileName());
        // Size is cleared explicitly because a reused row may still hold a file's size text.
        viewHolder.sizeView.setText("");
        viewHolder.timeView.setText(FormatUtils.getFormattedString(R.string.item_expire_time, file.getSharelinkExpireTime() == 0L ? FormatUtils.getStringRes(R.string.share_validity_period_forever) : FormatUtils.formatDateMinute(file.getSharelinkExpireTime())));

        viewHolder.openButton.setVisibility(View.VISIBLE);
        viewHolder.versionNumView.setVisibility(View.INVISIBLE);

        if (file.getSharelinkIsValid() == 1) {
            viewHolder.shareLinkStateView.setVisibility(View.GONE);
        } else {
            viewHolder.shareLinkStateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * class for: 文件列表item的点击事件参数
     */
    public class ShareLinkItemClickListener implements View.OnClickListener {
        private Context context;
        private int position;
        private View view;
        private ShareLinkFileInfo info;

        /**
         * Captures the row's values at bind time. onClick ignores the view it receives and reports
         * the stored row view instead.
         */
        public ShareLinkItemClickListener(Context context, int position, View view, ShareLinkFileInfo info) {
            this.position = position;
            this.view = view;
            this.info = info;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // Forwards to the shared listener with the captured position and record.
            mOnItemClickListener.onItemClick(context, position, view, info);
        }
    }

    /**
     * class for: 文件的viewholder
     */
    public class ShareLinkTitleViewHolder extends IconTextHolder {

        public FrameLayout checkboxArea;
        public ImageView checkboxView;
        public TextView sizeView;
        public TextView timeView;

        public TextView versionNumView;
        public ImageView openButton;

        public TextView shareLinkStateView;

        /**
         * Looks up each child view once per inflated row. iconView and titleView are fields of
         * IconTextHolder, filled here.
         */
        public ShareLinkTitleViewHolder(View itemView) {
            super(itemView);
            // Makes the whole row clickable so the listener set in fillItem receives taps.
            itemView.setClickable(true);
            iconView = (ImageView) itemView.findViewById(R.id.iv_item);
            titleView = (TextView) itemView.findViewById(R.id.title);
            versionNumView = (TextView) itemView.findViewById(R.id.version_num);
            shareLinkStateView = (TextView) itemView.findViewById(R.id.share_link_state);

            sizeView = (TextView) itemView.findViewById(R.id.size);
            timeView = (TextView) itemView.findViewById(R.id.time);

            checkboxArea = (FrameLayout) itemView.findViewById(R.id.category_file_checkbox_area);
            checkboxView = (ImageView) itemView.findViewById(R.id.file_checkbox);

            openButton = (ImageView) itemView.findViewById(R.id.bt_open);


        }
    }

    /**
     * class for: 文件的viewholder
     */
    public class ShareLinkChildViewHolder extends RecyclerView.ViewHolder {
        public ImageButton deleteButton;
        public ImageButton shareLinkStateButton;
        public ImageButton sendButton;

        /**
         * Finds the three action buttons that fillContentItem wires to the listener.
         */
        public ShareLinkChildViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            deleteButton = (ImageButton) itemView.findViewById(R.id.delete_btn);
            shareLinkStateButton = (ImageButton) itemView.findViewById(R.id.share_link_state_btn);
            sendButton = (ImageButton) itemView.findViewById(R.id.share_link_send_btn);
        }
    }

    /**
     * Callbacks for the three child buttons and the row itself. Each receives the context,
     * position and record as bound.
     */
    public interface OnShareLinkItemClickListener {
        void onDeleteClick(Context context, int position, View view, ShareLinkFileInfo info);

        void onShareLinkStateClick(Context context, int position, View view, ShareLinkFileInfo info);

        void onSendClick(Context context, int position, View view, ShareLinkFileInfo info);

        void onItemClick(Context context, int position, View view, ShareLinkFileInfo info);
    }
}
