/*
 * Grid-style holder that shows only an image and a check mark for one LocalFileInfo and forwards
 * row taps to the listener.
 */
package business.solroza.view3;

import android.view.View;
import android.widget.ImageView;

import business.solroza.R;
import business.solroza.utils.FileIconLoader;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obnotro.bean3.LocalFileInfo;

public class ImageFileViewHolder extends FileViewHolder {
    public ImageView checkBox;
    public SimpleDraweeView imageView;

    public ImageFileViewHolder(View itemView) {
        super(itemView);

        imageView = (SimpleDraweeView)itemView.findViewById(R.id.file_image_frame);
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY);

        checkBox = (ImageView)itemView.findViewById(R.id.file_checkbox);
    }

    public void bind(int position, LocalFileInfo file, OnItemClickListener listener) {
        new FileIconLoader().loadIcon(imageView, file);
        // Directories hide the check mark. Files always show it, with the image picked by isCheck.
        checkBox.setVisibility(file.isDir() ? View.GONE : View.VISIBLE);
        checkBox.setImageResource(file.isCheck() ? R.drawable.check_checked : R.drawable.check_unchecked);
        // A non-clickable check mark leaves tap handling to the row listener set below.
        checkBox.setClickable(false);
        // The row's selected state mirrors the check flag, so selected-state drawables follow it.
        itemView.setSelected(file.isCheck());

        // Set again on each bind so the captured position and file match the current data.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position, file);
            }
        });
    }
}
