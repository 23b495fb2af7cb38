/*
 * Binds the rows of a file's version history. fillItem fills a row from the title layout with the
 * version's icon, name, size, creation time, version number and current-version label.
 * fillContentItem fills a row from the child layout with swap and download buttons. Both reuse the
 * passed-in view when its tag already holds the matching holder; otherwise they inflate a new view
 * and store the holder as its tag. Button visibility follows the privilege string, and button taps
 * are forwarded to the OnItemClickListener given at construction.
 */
package business.solroza.model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import business.solroza.R;
import business.solroza.utils.FileIconLoader;
import business.solroza.utils.PrivilegeUtils;
import business.solroza.utils.SurUtil;

import com.obnotro.bean3.FileVersionInfo;
import com.obnotro.utils.FormatUtils;

public class HistoryFileItemModelImp implements ItemModel<FileVersionInfo> {

    /**
     * Receives only the child row's swap and download taps; fillItem sets no click listener.
     */
    protected OnItemClickListener mOnItemClickListener;
    protected FileIconLoader fileIconHelper = new FileIconLoader();

    public HistoryFileItemModelImp (OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public View fillItem(Context context, int position, View convertView, ViewGroup parent, FileVersionInfo baseFile, String privilege) {
        ItemViewHolder viewHolder = null;
        // A view inflated by fillContentItem is tagged with a ContentViewHolder, so the instanceof
        // check keeps it from being reused as a title row and forces a fresh inflate instead.
        if(convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ItemViewHolder){
            viewHolder = (ItemViewHolder) convertView.getTag();
        }else {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_history_title_item, parent, false);
            viewHolder = new ItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        // setFileView always makes openButton visible, so the visibility decided on the next lines
        // only holds because it runs afterwards.
        setFileView(context, baseFile, viewHolder, position);

        // Despite its name, this flag decides whether the open button is shown. Because && binds
        // tighter than ||, it reads as (not current and canVersion) or canDownload. Example: the
        // current version with canVersion true and canDownload false gives false || false, so the
        // button is INVISIBLE but keeps its space in the layout.
        boolean isCurrentVersion = !isCurrentVersion(baseFile) && PrivilegeUtils.canVersion(privilege)//可换版
                || (PrivilegeUtils.canDownload(privilege));//下载权限
        viewHolder.openButton.setVisibility( isCurrentVersion ?
                View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    @Override
    public View fillContentItem(final Context context, final int position, View convertView, ViewGroup parent, final FileVersionInfo baseFile, String privilege) {
        ContentViewHolder viewHolder = null;
        if(convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ContentViewHolder){
            viewHolder = (ContentViewHolder) convertView.getTag();
        }else {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_history_child_item, parent, false);
            viewHolder = new ContentViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        // Here the flag decides whether the swap button is shown, which happens only for a
        // non-current version when canVersion passes. GONE removes the button from the layout,
        // unlike the INVISIBLE used in fillItem.
        boolean isCurrentVersion = !isCurrentVersion(baseFile) && PrivilegeUtils.canVersion(privilege);//可换版
        viewHolder.swapButton.setVisibility(isCurrentVersion ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind, so a reused view reports the position and version
        // of the row it now shows rather than the one it showed before.
        viewHolder.swapButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemSwapClick(context, position, v, baseFile);
            }
        });

        boolean isDownload = PrivilegeUtils.canDownload(privilege);//下载权限
        viewHolder.downloadButton.setVisibility(isDownload ? View.VISIBLE : View.GONE);
        viewHolder.downloadButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemDownloadClick(context, position, v, baseFile);
            }
        });
        return convertView;
    }

    /**
     * Left empty: rows of this model change only by being filled again.
     */
    @Override
    public void refreshItem(Context context, int position, View convertView, Object data) {
    }

    private boolean isCurrentVersion(FileVersionInfo baseFile) {
        return baseFile.isCurrent();
    }

    private void setFileView(final Context view, FileVersionInfo share, ItemViewHolder holder, int position) {
        fileIconHelper.setFileIcon(holder.icon, SurUtil.getFileName2(share));
        holder.title.setText(SurUtil.getFileName2(share));
        long size = share.getFileVersionSize();
        holder.size.setText(FormatUtils.getFormattedString(R.string.item_size, FormatUtils.formatSize(size)));
        holder.time.setText(FormatUtils.getFormattedString(R.string.item_time, FormatUtils.formatDateMinute(share.getFileVersionCreateTime())));

        //显示版本版本
        if(share.getFileVersionNo() == 1 || share.getFileVersionNo() == 0){
            holder.versionNum.setVisibility(View.INVISIBLE);
        }else{
            holder.versionNum.setVisibility(View.VISIBLE);
            holder.versionNum.setText(view.getString(R.string.version_num, share.getFileVersionNo()));
        }

        // Set on every bind, so a reused row doesn't keep the label from a current version it
        // showed earlier.
        holder.currentVersionLabel.setVisibility(isCurrentVersion(share) ? View.VISIBLE : View.INVISIBLE);
        holder.openButton.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the title row's views. They are looked up once when the row is inflated and then read
     * back from the view's tag on later binds.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        public ImageView icon;
        public TextView title;
        public TextView versionNum;
        public TextView currentVersionLabel;
        public TextView size;
        public TextView time;
        public ImageView openButton;

        public ItemViewHolder(View convertView) {
            super(convertView);
            convertView.setClickable(true);
            icon = (ImageView) convertView.findViewById(R.id.iv_item);
            title = (TextView) convertView.findViewById(R.id.title);
            versionNum = (TextView) convertView.findViewById(R.id.version_num);
            currentVersionLabel = (TextView) convertView.findViewById(R.id.version_current);
            size = (TextView) convertView.findViewById(R.id.size);
            time = (TextView) convertView.findViewById(R.id.time);
            openButton = (ImageView) convertView.findViewById(R.id.bt_open);
        }
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder{
        public ImageButton swapButton;
        public ImageButton downloadButton;

        public ContentViewHolder(View convertView) {
            super(convertView);
            convertView.setClickable(true);
            swapButton = (ImageButton) convertView.findViewById(R.id.swap_btn);
            downloadButton = (ImageButton) convertView.findViewById(R.id.download_btn);
        }
    }

    /**
     * Callbacks for the child row's buttons. Each one receives the tapped button as its view and
     * the version the row was bound to.
     */
    public interface OnItemClickListener{
        void onItemSwapClick(Context context, int position, View convertView, FileVersionInfo baseFile);
        void onItemDownloadClick(Context context, int position, View convertView, FileVersionInfo baseFile);
    }

}
