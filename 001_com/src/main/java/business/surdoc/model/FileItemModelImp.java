/*
 * Builds list rows for FileInfo entries: a title row that shows folders and files differently, and
 * a content row of action buttons. The buttons' visibility depends on whether the entry is a
 * folder and on the privilege string passed as the last argument of fillContentItem. Both fill
 * methods reuse the given view when its tag holds the matching holder; otherwise they inflate a
 * layout and store a new holder as the tag. Row and button clicks are forwarded with the row's
 * position and FileInfo to the FileActionListener given at construction. refreshItem does nothing,
 * so a row changes only when it is filled again.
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
import android.widget.TextView;

import business.surdoc.R;
import business.solroza.utils.FileIconLoader;
import business.solroza.utils.PrivilegeUtils;
import business.solroza.utils.SurUtil;
import business.solroza.view3.IconTextHolder;

import com.obnotro.bean3.FileInfo;
import com.obnotro.utils.FormatUtils;
import business.solroza.model.ItemModel;

public class FileItemModelImp implements ItemModel<FileInfo> {
    /**
     * Shared by every row this model fills; each click handler calls it directly, so it must be
     * set.
     */
    protected FileActionListener mOnItemClickListener;
    protected FileIconLoader fileIconHelper;

    public FileItemModelImp(FileActionListener onFileClickListener){
        this.mOnItemClickListener = onFileClickListener;
        fileIconHelper = new FileIconLoader();
    }

    /**
     * Has no effect; a row shows new data only after a fill method runs again.
     */
    @Override
    public void refreshItem(Context context, int position, View recycledViewItem, Object fileInfo) {

    }

    @Override
    public View fillItem(final Context context, final int position, View recycledViewItem, ViewGroup parent, final FileInfo fileInfo, String androidId ) {
        FileViewHolder holder;
        // Only a view whose tag is a FileViewHolder is reused; anything else is replaced by a
        // freshly inflated title row.
        if (recycledViewItem != null && recycledViewItem.getTag()!=null && recycledViewItem.getTag() instanceof FileViewHolder) {
            holder = (FileViewHolder) recycledViewItem.getTag();
        } else {
            LayoutInflater mInflate = LayoutInflater.from(context);
            recycledViewItem = mInflate.inflate(R.layout.list_title_item, parent, false);
            holder = new FileViewHolder(recycledViewItem);
            recycledViewItem.setTag(holder);
        }
        // SurUtil.isFolder picks the layout: folders get a folder icon and no size or version,
        // files get size, date and version.
        if (SurUtil.isFolder(fileInfo)) {
            setFolderView(context, fileInfo, holder, position);
        } else {
            setFileView(context, fileInfo, holder, position);
        }
        // Recreated on every fill so the captured position and fileInfo match this row's current
        // entry.
        recycledViewItem.setOnClickListener(new FileItemClickListener(context,position,recycledViewItem,fileInfo));
        return recycledViewItem;
    }

    @Override
    public View fillContentItem(final Context context, final int position, View recycledViewItem, ViewGroup parent, final FileInfo fileInfo, String privs) {
        FileActionViewHolder holder;
        if (recycledViewItem != null && recycledViewItem.getTag()!=null && recycledViewItem.getTag() instanceof FileActionViewHolder) {
            holder = (FileActionViewHolder) recycledViewItem.getTag();
        } else {
            LayoutInflater mInflate = LayoutInflater.from(context);
            recycledViewItem = mInflate.inflate(R.layout.list_file_child_item, parent, false);
            holder = new FileActionViewHolder(recycledViewItem);
            recycledViewItem.setTag(holder);
        }
        // Listeners are replaced on each fill so they capture this row's position and entry,
        // whatever the privileges below decide about visibility.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onShareClick(context, position, view, fileInfo);
            }
        });
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onDownloadClick(context, position, view, fileInfo);
            }
        });
        holder.historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onHistoryClick(context, position, view, fileInfo);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onDeleteClick(context, position, view, fileInfo);
            }
        });
        holder.shareLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onShareLinkClick(context, position, view, fileInfo);
            }
        });
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onMoreClick(context, position, view, fileInfo);
            }
        });

        boolean isFolder = SurUtil.isFolder(fileInfo);
        if(isFolder){//文件夹不显示下载按钮
            holder.downloadButton.setVisibility(View.GONE);
        }else{
            holder.downloadButton.setVisibility(View.VISIBLE);
        }
        // Share depends only on canAccessFlag3, so folders can show it too.
        if(!PrivilegeUtils.canAccessFlag3(privs)){
            holder.shareButton.setVisibility(View.GONE);
        }else{
            holder.shareButton.setVisibility(View.VISIBLE);
        }

        // This combined check sets the download button's final visibility: a folder or a missing
        // download privilege hides it.
        if(isFolder || !PrivilegeUtils.canDownload(privs)){
            holder.downloadButton.setVisibility(View.GONE);
        }else{
            holder.downloadButton.setVisibility(View.VISIBLE);
        }

        // History needs a file entry and the version privilege.
        if(isFolder || !PrivilegeUtils.canVersion(privs)){
            holder.historyButton.setVisibility(View.GONE);
        }else{
            holder.historyButton.setVisibility(View.VISIBLE);
        }

        // Delete and share-link depend only on the privileges, for files and folders alike; the
        // more button's visibility is never changed here.
        if(!PrivilegeUtils.canDelete(privs)){
            holder.deleteButton.setVisibility(View.GONE);
        }else{
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        if(!PrivilegeUtils.canShareLink(privs)){
            holder.shareLinkButton.setVisibility(View.GONE);
        }else{
            holder.shareLinkButton.setVisibility(View.VISIBLE);
        }
        return recycledViewItem;
    }

    /**
     * Fills a file's title row: icon and title both come from SurUtil.getFileName2, size from
     * getFileSize, and date from SurUtil.getLastModified.
     */
    private void setFileView(Context context, FileInfo fileInfo, FileViewHolder holder, final int position){
        fileIconHelper.setFileIcon(holder.iconView, SurUtil.getFileName2(fileInfo));
        holder.checkboxArea.setVisibility(View.GONE);
        holder.titleView.setText(SurUtil.getFileName2(fileInfo));
        long fileSize = fileInfo.getFileSize();
        holder.sizeView.setText(FormatUtils.getFormattedString(R.string.item_size, new Object[]{FormatUtils.formatSize(fileSize)}));
        holder.timeView.setText(FormatUtils.getFormattedString(R.string.item_time, new Object[]{FormatUtils.formatDateMinute(SurUtil.getLastModified(fileInfo))}));
        holder.openButton.setVisibility(View.VISIBLE);
        // Versions 0 and 1 both hide the label with GONE, which frees its space; the text is
        // written only when the label is shown, for example for version 3.
        if(fileInfo.getFileVersionNo() == 1 || fileInfo.getFileVersionNo() == 0){
            holder.versionView.setVisibility(View.GONE);
        }else{
            holder.versionView.setVisibility(View.VISIBLE);
            holder.versionView.setText(context.getString(R.string.version_num, fileInfo.getFileVersionNo()));
        }
    }

    /**
     * Uses the shared-folder icon when getFileIsShared is 1 and the plain folder icon for any
     * other value.
     */
    private void setFolderView(Context context, FileInfo fileInfo, FileViewHolder holder, final int position) {
        if (fileInfo.getFileIsShared()  == 1) {
            fileIconHelper.setSharedFolderIcon(holder.iconView);
        } else {
            fileIconHelper.setFolderIcon(holder.iconView);
        }
        holder.checkboxArea.setVisibility(View.GONE);
        holder.titleView.setText(SurUtil.getFileName2(fileInfo));
        // Size is cleared because the reused holder may last have shown a file's size.
        holder.sizeView.setText("");
        holder.timeView.setText(FormatUtils.getFormattedString(R.string.item_time, new Object[]{FormatUtils.formatDateMinute(SurUtil.getLastModified(fileInfo))}));
        holder.openButton.setVisibility(View.VISIBLE);
        holder.versionView.setVisibility(View.GONE);
    }

    /**
     * iconView and titleView are not declared here, so they come from IconTextHolder; the
     * constructor fills them along with this class's own views.
     */
    public class FileViewHolder extends IconTextHolder {

        public FileViewHolder(View view) {
            super(view);
            view.setClickable(true);
            iconView = (ImageView)view.findViewById(R.id.iv_item);
            titleView = (TextView)view.findViewById(R.id.title);
            versionView = (TextView) view.findViewById(R.id.version_num);
            sizeView = (TextView)view.findViewById(R.id.size);
            timeView = (TextView)view.findViewById(R.id.time);
            checkboxArea = (FrameLayout) view.findViewById(R.id.category_file_checkbox_area);
            checkbox = (ImageView) view.findViewById(R.id.file_checkbox);
            openButton = (ImageView) view.findViewById(R.id.bt_open);
        }

        public TextView sizeView;
        public TextView timeView;
        public ImageView checkbox;
        public ImageView openButton;
        public FrameLayout checkboxArea;
        public TextView versionView;
    }

    /**
     * Holds the six action buttons of a content row; fillContentItem sets their listeners and
     * visibility on each fill.
     */
    public class FileActionViewHolder extends RecyclerView.ViewHolder {
        public FileActionViewHolder(View view) {
            super(view);
            view.setClickable(true);
            shareButton = (ImageButton)view.findViewById(R.id.share_btn);
            downloadButton = (ImageButton)view.findViewById(R.id.download_btn);
            historyButton = (ImageButton)view.findViewById(R.id.history_btn);
            deleteButton = (ImageButton)view.findViewById(R.id.delete_btn);
            shareLinkButton = (ImageButton)view.findViewById(R.id.share_link_btn);
            moreButton = (ImageButton)view.findViewById(R.id.more_btn);
        }

        public ImageButton shareButton;
        public ImageButton downloadButton;
        public ImageButton historyButton;
        public ImageButton deleteButton;
        public ImageButton shareLinkButton;
        public ImageButton moreButton;
    }

    /**
     * Forwards a row click with the position, row view and entry captured at fill time; the
     * clicked view v itself is not passed on.
     */
    public class FileItemClickListener implements View.OnClickListener {
        private Context context;
        private int position;
        private View view;
        private FileInfo fileInfo;

        public FileItemClickListener(Context context, int position, View view, FileInfo fileInfo){
            this.position = position;
            this.view = view;
            this.fileInfo = fileInfo;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            mOnItemClickListener.onItemClick(context, position, view, fileInfo);
        }
    }

    /**
     * Callbacks for row clicks and the six action buttons; each receives the position given to the
     * fill method that attached it.
     */
    public interface FileActionListener {
        void onItemClick(Context context, int position, View view, FileInfo fileInfo);
        void onShareClick(Context context, int position, View relatedView, FileInfo fileInfo);
        void onDownloadClick(Context context, int position, View view, FileInfo fileInfo);
        void onHistoryClick(Context context, int position, View view, FileInfo fileInfo);
        void onDeleteClick(Context context, int position, View view, FileInfo fileInfo);
        void onShareLinkClick(Context context, int position, View view, FileInfo fileInfo);
        void onMoreClick(Context context, int position, View view, FileInfo fileInfo);
    }

}
