/*
 * Binds the rows of a selectable list of BaseFile items: folders, files, Download entries and
 * DownloadRecord entries. fillItem reuses or inflates a row from the title layout and picks the
 * matching setter. Each setter draws the checkbox from the SelectionModel, copies that state into
 * the item's check flag and stores the item as the checkbox's tag. A tap anywhere on the row runs
 * an ItemClickHandler, which reads the item back from that tag, flips its flag and checkbox image,
 * and then calls onItemClick. No child rows are built, and the privilege string is unused.
 */
package business.solroza.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import business.solroza.R;
import business.solroza.utils.FileIconLoader;
import business.solroza.utils.SurUtil;
import business.solroza.view3.IconTextHolder;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.bean3.ShareLinkFileInfo;
import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.storage.greenDao.Download;
import com.obnotro.utils.FormatUtils;

public class SelectFileItemModelImp implements ItemModel<BaseFile> {

    /**
     * Notified after each row tap, once the item's check flag has already been toggled.
     */
    protected OnItemClickListener mOnItemClickListener;
    protected FileIconLoader fileIconHelper;
    /**
     * Read on every bind: each setter overwrites the item's check flag with isSelected, so a
     * toggle made by a tap survives the next bind only if this model was updated to match.
     */
    private SelectionModel mSelectModel;

    public SelectFileItemModelImp (OnItemClickListener listener, SelectionModel model) {
        mSelectModel = model;
        mOnItemClickListener = listener;
        fileIconHelper = new FileIconLoader();
    }

    @Override
    public View fillItem(Context context, int position, View convertView, ViewGroup parent, BaseFile baseFile, String privilege) {
        ContentViewHolder viewHolder = null;
        // Only a view already tagged with this model's ContentViewHolder is reused; any other view
        // is replaced by a fresh inflate.
        if(convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ContentViewHolder){
            viewHolder = (ContentViewHolder) convertView.getTag();
        }else {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_title_item, parent, false);
            viewHolder = new ContentViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        // Folders and files are recognised through SurUtil, and Download by its type. Everything
        // else is cast to DownloadRecord, so each item must be one of these four kinds.
        if (SurUtil.isFolder(baseFile)) {
            setFolderView(context, (FileInfo)baseFile, viewHolder, position);
        } else if(SurUtil.isFile(baseFile)){
            setFileView(context, (FileInfo)baseFile, viewHolder, position);
        } else if (baseFile instanceof Download) {
            setDownloadView(context, (Download) baseFile, viewHolder, position);
        } else {
            setDownloadFileView(context, (DownloadRecord)baseFile, viewHolder, position);
        }
        convertView.setOnClickListener(new ItemClickHandler(context, position, convertView, baseFile));
        return convertView;
    }

    @Override
    public View fillContentItem(Context context, int position, View convertView, ViewGroup parent, BaseFile baseFile, String privilege) {
        // No child row is built: the given view is handed back unchanged, including when it is
        // null.
        return convertView;
    }

    @Override
    public void refreshItem(Context context, int position, View convertView, Object data) {
    }

    /**
     * Protected, so a subclass can change how file rows look. An override must still tag the
     * checkbox with the item, because ItemClickHandler reads the item from that tag.
     */
    protected void setFileView(final Context view, FileInfo share, ContentViewHolder holder, int position) {
        String fileName = SurUtil.getFileName2(share);
        fileIconHelper.setFileIcon(holder.iconView, fileName);

        holder.checkboxArea.setVisibility(View.VISIBLE);
        holder.checkbox.setVisibility(View.VISIBLE);
        // The model decides the state and the item's flag is set to match it, which keeps the flag
        // that ItemClickHandler toggles in line with the checkbox image.
        boolean isChecked = mSelectModel.isSelected(share);
        holder.checkbox.setImageResource(isChecked ? R.drawable.check_checked : R.drawable.check_unchecked);
        share.setCheck(isChecked);
        // This tag links the checkbox to the item; a tap reads it back to know which item to
        // toggle.
        holder.checkbox.setTag(share);

        holder.titleView.setText(fileName);

        long size = SurUtil.getFileSize2(share);
        holder.size.setText(FormatUtils.getFormattedString(R.string.item_size, FormatUtils.formatSize(size)));
        // Share-link items show the link's expiry instead of a modified time, and an expiry of 0L
        // shows the never-expires string rather than a date.
        if (SurUtil.isShareLinkFile(share)) {
            holder.time.setText(FormatUtils.getFormattedString(R.string.item_expire_time,
                    ((ShareLinkFileInfo)share).getSharelinkExpireTime() == 0L ? FormatUtils.getStringRes(R.string.share_validity_period_forever) :
                            FormatUtils.formatDateMinute(((ShareLinkFileInfo)share).getSharelinkExpireTime())));
        }else {
            holder.time.setText(FormatUtils.getFormattedString(R.string.item_time, FormatUtils.formatDateMinute(SurUtil.getLastModified(share))));
        }
        holder.openButton.setVisibility(View.GONE);

        // File rows hide the number for both version 0 and version 1.
        if(share.getFileVersionNo() == 1 || share.getFileVersionNo() == 0){
            holder.versionNum.setVisibility(View.GONE);
        }else{
            holder.versionNum.setVisibility(View.VISIBLE);
            holder.versionNum.setText(view.getString(R.string.version_num, share.getFileVersionNo()));
        }
    }

    private void setDownloadView(final Context view, Download download, ContentViewHolder holder, int position) {
        fileIconHelper.setFileIcon(holder.iconView, SurUtil.getFileName2(download));

        holder.checkboxArea.setVisibility(View.VISIBLE);
        holder.checkbox.setVisibility(View.VISIBLE);
        boolean isChecked = mSelectModel.isSelected(download);
        holder.checkbox.setImageResource(isChecked ? R.drawable.check_checked : R.drawable.check_unchecked);
        download.setCheck(isChecked);
        holder.checkbox.setTag(download);

        holder.titleView.setText(SurUtil.getFileName2(download));
        long size = download.getTotalSize();
        holder.size.setText(FormatUtils.getFormattedString(R.string.item_size, FormatUtils.formatSize(size)));
        holder.time.setText(FormatUtils.getFormattedString(R.string.item_time, FormatUtils.formatDateMinute(SurUtil.getLastModified(download))));
        holder.openButton.setVisibility(View.GONE);

        // Unlike FileInfo rows, only version 1 hides the number here, so a Download with version 0
        // shows R.string.version_num formatted with 0.
        if(download.getVersion() == 1){
            holder.versionNum.setVisibility(View.GONE);
        }else{
            holder.versionNum.setVisibility(View.VISIBLE);
            holder.versionNum.setText(view.getString(R.string.version_num, download.getVersion()));
        }
    }

    private void setDownloadFileView(final Context view, DownloadRecord downloadRecord, ContentViewHolder holder, int position) {
        fileIconHelper.setFileIcon(holder.iconView, SurUtil.getFileName2(downloadRecord));

        holder.checkboxArea.setVisibility(View.VISIBLE);
        holder.checkbox.setVisibility(View.VISIBLE);
        boolean isChecked = mSelectModel.isSelected(downloadRecord);
        holder.checkbox.setImageResource(isChecked ? R.drawable.check_checked : R.drawable.check_unchecked);
        downloadRecord.setCheck(isChecked);
        holder.checkbox.setTag(downloadRecord);

        holder.titleView.setText(SurUtil.getFileName2(downloadRecord));
        // The size comes from the record's download state rather than from the record itself.
        long size = downloadRecord.getDownloadState().getTotalSize();
        holder.size.setText(FormatUtils.getFormattedString(R.string.item_size, FormatUtils.formatSize(size)));
        long time = SurUtil.getLastModified(downloadRecord);
        // A last-modified time of 0 leaves the time line blank instead of formatting that instant
        // as a date.
        holder.time.setText( time == 0 ? "" : FormatUtils.getFormattedString(R.string.item_time, FormatUtils.formatDateMinute(time)));
        holder.openButton.setVisibility(View.GONE);

        if(downloadRecord.getVersion() == 1){
            holder.versionNum.setVisibility(View.GONE);
        }else{
            holder.versionNum.setVisibility(View.VISIBLE);
            holder.versionNum.setText(view.getString(R.string.version_num, downloadRecord.getVersion()));
        }
    }

    private void setFolderView(final Context view, FileInfo folder, ContentViewHolder holder, int position) {
        // Because && binds tighter than ||, the shared-folder icon is used when getFileIsShared is
        // 1, or when the item is a share file whose root flag is 1. The cast runs only in that
        // second case, after isShareFile has passed.
        if (folder.getFileIsShared() == 1 || SurUtil.isShareFile(folder) && ((ShareFileInfo)folder).getIsRootSharefile() == 1) {
            fileIconHelper.setSharedFolderIcon(holder.iconView);
        } else {
            fileIconHelper.setFolderIcon(holder.iconView);
        }

        holder.checkboxArea.setVisibility(View.VISIBLE);
        holder.checkbox.setVisibility(View.VISIBLE);
        boolean isChecked = mSelectModel.isSelected(folder);
        holder.checkbox.setImageResource(isChecked ? R.drawable.check_checked : R.drawable.check_unchecked);
        folder.setCheck(isChecked);
        holder.checkbox.setTag(folder);

        holder.titleView.setText(SurUtil.getFileName2(folder));
        // Folders show no size; clearing the text stops a reused row from showing a file's size.
        holder.size.setText("");
        if (SurUtil.isShareLinkFile(folder)) {
            holder.time.setText(FormatUtils.getFormattedString(R.string.item_expire_time,
                    ((ShareLinkFileInfo) folder).getSharelinkExpireTime() == 0L ? FormatUtils.getStringRes(R.string.share_validity_period_forever) :
                            FormatUtils.formatDateMinute(((ShareLinkFileInfo)folder).getSharelinkExpireTime())));
        } else {
            holder.time.setText(FormatUtils.getFormattedString(R.string.item_time, FormatUtils.formatDateMinute(SurUtil.getLastModified(folder))));
        }
        holder.openButton.setVisibility(View.GONE);
        holder.versionNum.setVisibility(View.GONE);
    }

    /**
     * Holds the views of the row that fillItem builds. They are looked up once at inflate time and
     * read back from the view's tag afterwards, with iconView and titleView inherited from
     * IconTextHolder.
     */
    public class ContentViewHolder extends IconTextHolder{
        public TextView versionNum;
        public TextView size;
        public TextView time;
        public FrameLayout checkboxArea;
        public ImageView checkbox;
        public ImageView openButton;

        public ContentViewHolder(View convertView) {
            super(convertView);
            convertView.setClickable(true);
            iconView = (ImageView) convertView.findViewById(R.id.iv_item);
            titleView = (TextView) convertView.findViewById(R.id.title);
            versionNum = (TextView) convertView.findViewById(R.id.version_num);
            size = (TextView) convertView.findViewById(R.id.size);
            time = (TextView) convertView.findViewById(R.id.time);
            checkboxArea = (FrameLayout) convertView.findViewById(R.id.category_file_checkbox_area);
            checkbox = (ImageView) convertView.findViewById(R.id.file_checkbox);
            openButton = (ImageView) convertView.findViewById(R.id.bt_open);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(Context context, int position, View convertView, BaseFile baseFile);
    }

    /**
     * Created once per fillItem call with the row's context, position and view. The item given
     * here is not the one onClick acts on.
     */
    public class ItemClickHandler implements View.OnClickListener{
        private Context context;
        private int position;
        private View view;
        private BaseFile baseFile;

        public ItemClickHandler(Context context, int position, View view, BaseFile baseFile) {
            this.position = position;
            this.view = view;
            this.baseFile = baseFile;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // The item is read from the checkbox tag set by the last bind, not from the field
            // captured here; the local baseFile hides that field.
            ImageView imageView = (ImageView) view.findViewById(R.id.file_checkbox);
            BaseFile baseFile = (BaseFile)imageView.getTag();
            // Toggles only the item's flag and the checkbox image, leaving mSelectModel untouched.
            // The listener then receives the item with its new flag.
            baseFile.setCheck(!baseFile.isCheck());
            imageView.setImageResource(baseFile.isCheck() ? R.drawable.check_checked : R.drawable.check_unchecked);
            imageView.setTag(baseFile);
            mOnItemClickListener.onItemClick(context, position, view, baseFile);
        }
    }

}
