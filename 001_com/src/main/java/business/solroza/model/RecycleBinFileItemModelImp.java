/*
 * Binds the rows of a recycle-bin listing of FileInfo items. fillItem reuses or inflates a row
 * from the title layout and fills it through setFolderView or setFileView, depending on whether
 * the item is a folder. It then routes a tap on the whole row to onItemClick through an
 * ItemClickHandler. fillContentItem fills a row from the child layout, whose recover and remove
 * buttons call onRecoverClick and onDeleteClick. Both bind methods ignore the privilege string,
 * and all three callbacks go to the listener given at construction.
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

import com.obnotro.bean3.FileInfo;
import com.obnotro.utils.FormatUtils;

public class RecycleBinFileItemModelImp implements ItemModel<FileInfo> {

    protected OnItemClickListener mOnItemClickListener;
    protected FileIconLoader fileIconHelper;

    public RecycleBinFileItemModelImp (OnItemClickListener listener) {
        mOnItemClickListener = listener;
        fileIconHelper = new FileIconLoader();
    }

    @Override
    public View fillItem(Context context, int position, View convertView, ViewGroup parent, FileInfo baseFile, String privilege) {
        ItemViewHolder viewHolder = null;
        // The instanceof check keeps a view that was inflated for a child row, and so tagged with
        // a ContentViewHolder, from being bound as a title row.
        if(convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ItemViewHolder){
            viewHolder = (ItemViewHolder) convertView.getTag();
        }else {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_recycle_bin_title_item, parent, false);
            viewHolder = new ItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        // Both branches set every field the other may have changed, such as size and version
        // number, so a reused row never shows values left over from an item of the other kind.
        if (SurUtil.isFolder(baseFile)) {
            setFolderView(context, baseFile, viewHolder, position);
        }else {
            setFileView(context, baseFile, viewHolder, position);
        }
        // A new handler on each bind replaces the one left on a reused view, so the callback gets
        // the current position and item.
        convertView.setOnClickListener(new ItemClickHandler(context, position, convertView, baseFile));
        return convertView;
    }

    @Override
    public View fillContentItem(final Context context, final int position, View convertView, ViewGroup parent, final FileInfo baseFile, String privilege) {
        ContentViewHolder viewHolder = null;
        if(convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ContentViewHolder){
            viewHolder = (ContentViewHolder) convertView.getTag();
        }else {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_recycle_bin_child_item, parent, false);
            viewHolder = new ContentViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        // The buttons stay visible for every item; only their listeners are replaced on each bind,
        // so they report this row's position and item.
        viewHolder.recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onRecoverClick(context, position, v, baseFile);
            }
        });

        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onDeleteClick(context, position, v, baseFile);
            }
        });
        return convertView;
    }

    /**
     * Empty: rows change only by being bound again.
     */
    @Override
    public void refreshItem(Context context, int position, View convertView, Object data) {
    }

    private void setFileView(final Context view, FileInfo share, ItemViewHolder holder, int position) {
        fileIconHelper.setFileIcon(holder.iconView, SurUtil.getFileName2(share));
        // The shared layout's checkbox area is hidden, since these rows offer no selection.
        holder.checkboxArea.setVisibility(View.GONE);
        holder.titleView.setText(SurUtil.getFileName2(share));
        long size = share.getFileSize();
        holder.size.setText(FormatUtils.getFormattedString(R.string.item_size, FormatUtils.formatSize(size)));
        // The time line uses the recycle-bin label with the last-modified time from SurUtil. The
        // deleted-by line is filled from getFileUpdator.
        holder.time.setText(FormatUtils.getFormattedString(R.string.item_time_recycle, FormatUtils.formatDateMinute(SurUtil.getLastModified(share))));
        holder.deleteBy.setText(FormatUtils.getFormattedString(R.string.item_delete_by_recycle, share.getFileUpdator()));

        //显示版本版本
        if(share.getFileVersionNo() == 1 || share.getFileVersionNo() == 0){
            holder.versionNum.setVisibility(View.GONE);
        }else{
            holder.versionNum.setVisibility(View.VISIBLE);
            holder.versionNum.setText(view.getString(R.string.version_num, share.getFileVersionNo()));
        }
        holder.openButton.setVisibility(View.VISIBLE);
    }

    private void setFolderView(final Context view, FileInfo folder, ItemViewHolder holder, int position) {
        fileIconHelper.setFolderIcon(holder.iconView);
        holder.checkboxArea.setVisibility(View.GONE);
        holder.titleView.setText(SurUtil.getFileName2(folder));
        // The size is cleared rather than left alone, because a reused view may still hold a
        // file's size text.
        holder.size.setText("");
        holder.time.setText(FormatUtils.getFormattedString(R.string.item_time_recycle, FormatUtils.formatDateMinute(SurUtil.getLastModified(folder))));
        holder.deleteBy.setText(FormatUtils.getFormattedString(R.string.item_delete_by_recycle, folder.getFileUpdator()));
        holder.versionNum.setVisibility(View.GONE);
        holder.openButton.setVisibility(View.VISIBLE);
    }

    /**
     * Extends IconTextHolder, whose inherited iconView and titleView fields the constructor fills
     * alongside its own fields.
     */
    public class ItemViewHolder extends IconTextHolder{
        public TextView versionNum;
        public TextView size;
        public TextView time;
        public TextView deleteBy;
        public FrameLayout checkboxArea;
        public ImageView checkbox;
        public ImageView openButton;

        public ItemViewHolder(View convertView) {
            super(convertView);
            convertView.setClickable(true);
            iconView = (ImageView) convertView.findViewById(R.id.iv_item);
            titleView = (TextView) convertView.findViewById(R.id.title);
            versionNum = (TextView) convertView.findViewById(R.id.version_num);
            size = (TextView) convertView.findViewById(R.id.size);
            time = (TextView) convertView.findViewById(R.id.time);
            deleteBy = (TextView) convertView.findViewById(R.id.delete_by);
            checkboxArea = (FrameLayout) convertView.findViewById(R.id.category_file_checkbox_area);
            checkbox = (ImageView) convertView.findViewById(R.id.file_checkbox);
            openButton = (ImageView) convertView.findViewById(R.id.bt_open);
        }
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder{
        public ImageButton recoverButton;
        public ImageButton removeButton;

        public ContentViewHolder(View convertView) {
            super(convertView);
            convertView.setClickable(true);
            recoverButton = (ImageButton) convertView.findViewById(R.id.recover_btn);
            removeButton = (ImageButton) convertView.findViewById(R.id.remove_btn);
        }
    }

    /**
     * onItemClick comes from a tap on the title row, while onRecoverClick and onDeleteClick come
     * from the child row's buttons. The view passed is the whole row for the first and the tapped
     * button for the other two.
     */
    public interface OnItemClickListener{
        void onItemClick(Context context, int position, View convertView, FileInfo baseFile);
        void onRecoverClick(Context context, int position, View convertView, FileInfo baseFile);
        void onDeleteClick(Context context, int position, View convertView, FileInfo baseFile);
    }

    /**
     * Captures the row's context, position, view and item at bind time, so a later tap reports the
     * values from the bind that set this handler.
     */
    public class ItemClickHandler implements View.OnClickListener{
        private Context context;
        private int position;
        private View view;
        private FileInfo fileInfo;

        public ItemClickHandler(Context context, int position, View view, FileInfo fileInfo) {
            this.position = position;
            this.view = view;
            this.fileInfo = fileInfo;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // Passes the captured row view rather than the clicked view v; both are the same row
            // when the handler is set on it, as fillItem does.
            mOnItemClickListener.onItemClick(context, position, view, fileInfo);
        }
    }
}
