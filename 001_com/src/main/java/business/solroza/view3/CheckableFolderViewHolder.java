/*
 * Row holder for a file list entry that shows a name, a child count, an icon and a check mark that
 * is always visible. The constructor looks up the child views once, and bind fills them from one
 * LocalFileInfo and sends row taps to the listener.
 */
package business.solroza.view3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import business.solroza.R;
import business.solroza.utils.FileIconLoader;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obnotro.bean3.LocalFileInfo;

public class CheckableFolderViewHolder extends FileViewHolder {
    public TextView nameView;
    public TextView countView;
    public ImageView checkBox;
    public SimpleDraweeView imageView;

    public CheckableFolderViewHolder(View itemView) {
        super(itemView);

        imageView = (SimpleDraweeView)itemView.findViewById(R.id.file_image_frame);
        // FIT_XY stretches the loaded image to fill the frame whatever its aspect ratio.
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY);

        nameView = (TextView) itemView.findViewById(R.id.file_name);
        countView = (TextView) itemView.findViewById(R.id.file_count);
        checkBox = (ImageView) itemView.findViewById(R.id.file_checkbox);
    }

    public void bind(int position, LocalFileInfo file, OnItemClickListener listener) {
        nameView.setText(file.getFileName());
        // Directories show their count as text. Other entries get an empty string, so a recycled
        // row does not keep an old count.
        countView.setText(file.isDir() ? ("" + file.getCount()) : "");
        checkBox.setVisibility(View.VISIBLE);
        // The check image only mirrors file.isCheck(), so the row must be bound again before a
        // changed flag shows.
        checkBox.setImageResource(file.isCheck() ? R.drawable.check_checked : R.drawable.check_unchecked);
        new FileIconLoader().loadIcon(imageView, file);

        // A new listener is set on each bind, so the position and file it captures are those of
        // the current binding.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position, file);
            }
        });
    }

}
