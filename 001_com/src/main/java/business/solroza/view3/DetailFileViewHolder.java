/*
 * Detailed row holder that shows a file's name, formatted size and modified time, an icon and a
 * check mark, and reports row taps to an OnItemClickListener. The constructor caches the child
 * views, and bind copies one LocalFileInfo into them.
 */
package business.solroza.view3;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import business.solroza.R;
import business.solroza.utils.FileIconLoader;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obnotro.bean3.LocalFileInfo;
import com.obnotro.utils.FormatUtils;

public class DetailFileViewHolder extends FileViewHolder {
    public SimpleDraweeView iconView;
    public TextView titleView;
    public TextView versionView;
    public TextView sizeView;
    public TextView timeView;
    public ImageView openButton;

    public DetailFileViewHolder(View itemView) {
        super(itemView);

        iconView = (SimpleDraweeView) itemView.findViewById(R.id.iv_item);
        iconView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY);

        titleView = (TextView) itemView.findViewById(R.id.title);
        versionView = (TextView) itemView.findViewById(R.id.version_num);
        sizeView = (TextView) itemView.findViewById(R.id.size);
        timeView = (TextView) itemView.findViewById(R.id.time);
        openButton = (ImageView) itemView.findViewById(R.id.bt_open);
    }

    @Override
    public void bind(int position, LocalFileInfo file, OnItemClickListener listener) {
        titleView.setText(file.getFileName());
        // The size is formatted into the item_size string only for files. Directories get an empty
        // string, which also clears a recycled row.
        sizeView.setText(file.isDir() ? "" : FormatUtils.getFormattedString(R.string.item_size, new Object[]{FormatUtils.formatSize(file.getFileSize())}));
        // The modified date is formatted as a UTC date-time and then placed into the item_time
        // string.
        timeView.setText(FormatUtils.getFormattedString(R.string.item_time, new Object[]{FormatUtils.formatDateTimeUtc(file.getModifiedDate())}));
        // A directory with no child file path gets the plain folder icon. Every other entry,
        // including a directory that has one, goes through loadIcon.
        if (file.isDir() && TextUtils.isEmpty(file.getChildFilePath())) {
            new FileIconLoader().setFolderIcon(iconView);
        } else {
            new FileIconLoader().loadIcon(iconView, file);
        }
        // The bt_open view serves as the check mark here and is hidden for directories.
        openButton.setVisibility(file.isDir() ? View.GONE : View.VISIBLE);
        openButton.setImageResource(file.isCheck() ? R.drawable.check_checked : R.drawable.check_unchecked);
        // A non-clickable view does not take the touch, so taps on the mark reach the row's own
        // listener.
        openButton.setClickable(false);
        // The selected state follows the check flag, so row drawables that have a selected state
        // track it.
        itemView.setSelected(file.isCheck());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position, file);
            }
        });
    }

}
