/*
 * Builds the list rows for shared files in two forms: a title row, filled by fillItem, and an
 * action row of buttons, filled by fillContentItem. Both methods reuse a recycled view only when
 * its tag holds the matching holder type, and otherwise inflate a new layout and store a new
 * holder in its tag. Each call fills the view from the given ShareFileInfo and attaches new click
 * listeners that forward the bound context, position and info to the single ItemClickListener
 * given to the constructor. The isMyShare flag, the item's root-share flag, folder status and the
 * PrivilegeUtils checks on currentSpace decide which buttons are shown and which folder icon is
 * drawn.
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
import business.solroza.utils.PrivilegeUtils;
import business.solroza.utils.SurUtil;
import business.solroza.view3.IconTextHolder;

import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.utils.FormatUtils;

public class ShareFileItemModelImp implements ItemModel<ShareFileInfo> {
    /**
     * Receives every row click and button click; it is called without a null check, so the
     * constructor must be given a non-null listener.
     */
    protected ItemClickListener mOnItemClickListener;
    /**
     * One loader is created per model and used for every row's icon.
     */
    protected FileIconLoader fileIconHelper;
    /**
     * When true, the action row always shows the attribute, manage and cancel-share buttons, and
     * every folder gets the shared-folder icon.
     */
    protected boolean isMyShare;

    /**
     * Every callback gets the context, position and info captured when the row was last filled;
     * the button callbacks get the clicked button as the view.
     */
    public interface ItemClickListener {
        void onItemClick(Context context, int position, View view, ShareFileInfo info);

        void onCancelShareClick(Context context, int position, View view, ShareFileInfo info);

        void onManageShareClick(Context context, int position, View view, ShareFileInfo info);

        void onAttributeClick(Context context, int position, View view, ShareFileInfo info);

        void onMoreClick(Context context, int position, View view, ShareFileInfo info);

        void onShareClick(Context context, int position, View view, ShareFileInfo info);

        void onDownloadClick(Context context, int position, View view, ShareFileInfo info);

        void onHistoryClick(Context context, int position, View view, ShareFileInfo info);

        void onDeleteClick(Context context, int position, View view, ShareFileInfo info);

        void onShareLinkClick(Context context, int position, View view, ShareFileInfo info);
    }

    public ShareFileItemModelImp(ItemClickListener listener, boolean isMyShare) {
        this.mOnItemClickListener = listener;
        this.isMyShare = isMyShare;
        fileIconHelper = new FileIconLoader();
    }

    @Override
    public View fillItem(final Context context, final int position, View convertView, ViewGroup parent, final ShareFileInfo info, String currentSpace) {
        ItemViewHolder holder = null;
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ItemViewHolder) {
            holder = (ItemViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_title_item, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Folders and files fill the same holder differently, and each branch sets every field it
        // uses, so stale text from a recycled row is overwritten.
        if (SurUtil.isFolder(info)) {
            setFolderView(context, info, holder, position);
        } else {
            setFileView(context, info, holder, position);
        }

        // A new handler is attached on each fill so that a recycled view reports its current
        // position and info, not the values from its earlier binding.
        convertView.setOnClickListener(new ItemClickHandler(context, position, convertView, info));
        return convertView;
    }

    /**
     * Stores the values of one binding; the reported view is the stored row view, which is also
     * the view the handler is attached to.
     */
    public class ItemClickHandler implements View.OnClickListener {
        private int position;
        private View view;
        private ShareFileInfo info;
        private Context context;

        public ItemClickHandler(Context context, int position, View view, ShareFileInfo info) {
            this.position = position;
            this.view = view;
            this.info = info;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            mOnItemClickListener.onItemClick(context, position, view, info);
        }
    }

    @Override
    public View fillContentItem(final Context context, final int position, View convertView, ViewGroup parent, final ShareFileInfo info, String currentSpace) {
        ShareChildViewHolder holder = null;
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ShareChildViewHolder) {
            holder = (ShareChildViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_share_file_child_item, parent, false);
            holder = new ShareChildViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Anonymous listeners capture the final parameters, so each bind replaces the listeners
        // from the view's last use.
        holder.manageShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onManageShareClick(context, position, v, info);
            }
        });
        holder.cancelShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onCancelShareClick(context, position, v, info);
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onShareClick(context, position, v, info);
            }
        });


        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onDownloadClick(context, position, v, info);
            }
        });

        holder.historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onHistoryClick(context, position, v, info);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onDeleteClick(context, position, v, info);
            }
        });

        holder.shareLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onShareLinkClick(context, position, v, info);
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onMoreClick(context, position, v, info);
            }
        });

        holder.attributeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onAttributeClick(context, position, v, info);
            }
        });
        // Each branch below sets all nine buttons explicitly; a recycled holder keeps its old
        // visibility, so skipping any button could leave one from another row on screen.
        boolean isFolder = SurUtil.isFolder(info);
        // In the user's own shares only attribute, manage and cancel-share are shown, whatever the
        // privileges of currentSpace.
        if (isMyShare) {
            holder.attributeButton.setVisibility(View.VISIBLE);
            holder.manageShareButton.setVisibility(View.VISIBLE);
            holder.cancelShareButton.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
            holder.shareButton.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.GONE);
            holder.historyButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.shareLinkButton.setVisibility(View.GONE);
        } else {
            // Item that is not a share root: "more" is shown, while download and history also need
            // the item to be a file; for example a folder with download rights still hides
            // download. Delete and share link depend only on the privilege checks.
            if (info.getIsRootSharefile() == 0) {
                holder.attributeButton.setVisibility(View.GONE);
                holder.manageShareButton.setVisibility(View.GONE);
                holder.cancelShareButton.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.shareButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(PrivilegeUtils.canDownload(currentSpace) && isFolder == false ? View.VISIBLE : View.GONE);
                holder.historyButton.setVisibility(PrivilegeUtils.canVersion(currentSpace) && isFolder == false ? View.VISIBLE : View.GONE);
                holder.deleteButton.setVisibility(PrivilegeUtils.canDelete(currentSpace) ? View.VISIBLE : View.GONE);
                holder.shareLinkButton.setVisibility(PrivilegeUtils.canShareLink(currentSpace) ? View.VISIBLE : View.GONE);
            } else {
                // A shared root folder offers only the attribute button.
                if (isFolder) {
                    holder.attributeButton.setVisibility(View.VISIBLE);
                    holder.manageShareButton.setVisibility(View.GONE);
                    holder.cancelShareButton.setVisibility(View.GONE);
                    holder.moreButton.setVisibility(View.GONE);
                    holder.shareButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.historyButton.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.shareLinkButton.setVisibility(View.GONE);
                } else {
                    holder.attributeButton.setVisibility(View.GONE);
                    holder.manageShareButton.setVisibility(View.GONE);
                    holder.cancelShareButton.setVisibility(View.GONE);
                    holder.moreButton.setVisibility(View.VISIBLE);
                    holder.shareButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(PrivilegeUtils.canDownload(currentSpace) ? View.VISIBLE : View.GONE);
                    holder.historyButton.setVisibility(PrivilegeUtils.canVersion(currentSpace) ? View.VISIBLE : View.GONE);
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.shareLinkButton.setVisibility(PrivilegeUtils.canShareLink(currentSpace) ? View.VISIBLE : View.GONE);
                }
            }
        }

        return convertView;
    }

    /**
     * Looks up each action button once when the view is inflated, so later binds only set
     * listeners and visibility.
     */
    public class ShareChildViewHolder extends RecyclerView.ViewHolder {
        public ImageButton cancelShareButton;//取消分享
        public ImageButton manageShareButton;//管理成员
        public ImageButton attributeButton;//文件属性

        public ImageButton shareButton;//分享
        public ImageButton downloadButton;//下载
        public ImageButton historyButton;//历史版本
        public ImageButton deleteButton;//删除
        public ImageButton shareLinkButton;//分享链接

        public ImageButton moreButton;//其他

        public ShareChildViewHolder(View itemView) {
            super(itemView);
            // Makes the row view itself clickable.
            itemView.setClickable(true);
            cancelShareButton = (ImageButton) itemView.findViewById(R.id.cancel_share_btn);
            manageShareButton = (ImageButton) itemView.findViewById(R.id.manage_share_btn);
            attributeButton = (ImageButton) itemView.findViewById(R.id.attribute_btn);

            shareButton = (ImageButton) itemView.findViewById(R.id.share_btn);
            downloadButton = (ImageButton) itemView.findViewById(R.id.download_btn);
            historyButton = (ImageButton) itemView.findViewById(R.id.history_btn);
            deleteButton = (ImageButton) itemView.findViewById(R.id.delete_btn);
            shareLinkButton = (ImageButton) itemView.findViewById(R.id.share_link_btn);

            moreButton = (ImageButton) itemView.findViewById(R.id.more_btn);
        }
    }

    /**
     * Holds the title-row views; iconView and titleView are fields inherited from IconTextHolder
     * and are filled here.
     */
    public class ItemViewHolder extends IconTextHolder {
        public TextView versionNumView;
        public ImageView openButton;
        public FrameLayout checkboxArea;
        public TextView sizeView;
        public TextView timeView;
        public ImageView fileCheckbox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);

            this.iconView = (ImageView) itemView.findViewById(R.id.iv_item);
            this.titleView = (TextView) itemView.findViewById(R.id.title);
            this.versionNumView = (TextView) itemView.findViewById(R.id.version_num);
            this.sizeView = (TextView) itemView.findViewById(R.id.size);
            this.timeView = (TextView) itemView.findViewById(R.id.time);
            this.checkboxArea = (FrameLayout) itemView.findViewById(R.id.category_file_checkbox_area);
            this.fileCheckbox = (ImageView) itemView.findViewById(R.id.file_checkbox);
            openButton = (ImageView) itemView.findViewById(R.id.bt_open);
        }
    }

    /**
     * Fills a file row: icon chosen from the file name, size and minute-precision modified time
     * put into format strings, and the open button shown.
     */
    private void setFileView(Context context, ShareFileInfo info, ItemViewHolder holder, int position) {
        fileIconHelper.setFileIcon(holder.iconView, info.getFileName());
        holder.checkboxArea.setVisibility(View.GONE);
        holder.titleView.setText(info.getFileName());
        long fileSize = info.getFileSize();
        holder.sizeView.setText(FormatUtils.getFormattedString(R.string.item_size,
                FormatUtils.formatSize(fileSize)));
        holder.timeView.setText(FormatUtils.getFormattedString(R.string.item_time,
                FormatUtils.formatDateMinute(SurUtil.getLastModified(info))));
        holder.openButton.setVisibility(View.VISIBLE);
        // Versions 0 and 1 hide the label; for example version 3 shows the version_num string with
        // 3 and makes the view visible again after a recycled row hid it.
        if (info.getFileVersionNo() == 1 || info.getFileVersionNo() == 0) {
            holder.versionNumView.setVisibility(View.GONE);
        } else {
            holder.versionNumView.setVisibility(View.VISIBLE);
            holder.versionNumView.setText(context.getString(R.string.version_num, info.getFileVersionNo()));
        }
    }

    /**
     * The shared-folder icon is used for every folder when isMyShare is true, and otherwise when
     * the folder is marked shared or is a share root.
     */
    private void setFolderView(Context context, ShareFileInfo info, ItemViewHolder holder, int position) {
        if (isMyShare || info.getFileIsShared() == 1 || info.getIsRootSharefile() == 1) {
            fileIconHelper.setSharedFolderIcon(holder.iconView);
        } else {
            fileIconHelper.setFolderIcon(holder.iconView);
        }
        holder.checkboxArea.setVisibility(View.GONE);
        holder.titleView.setText(info.getFileName());
        // Folders have no size, so the text is cleared to keep a recycled file row's size from
        // showing.
        holder.sizeView.setText("");
        holder.timeView.setText(FormatUtils.getFormattedString(R.string.item_time,
                FormatUtils.formatDateMinute(SurUtil.getLastModified(info))));
        holder.openButton.setVisibility(View.VISIBLE);
        // Hidden explicitly because a recycled file row may have left it visible.
        holder.versionNumView.setVisibility(View.GONE);
    }

    @Override
    public void refreshItem(Context context, int position, View convertView, Object refreshModel) {
    }
}
