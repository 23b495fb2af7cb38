/*
 * Folder row holder that shows a name, a child count and an icon, without a check mark. bind fills
 * the views from one LocalFileInfo and forwards row taps to the listener.
 */
package business.solroza.view3;

import android.view.View;
import android.widget.TextView;

import business.solroza.R;
import business.solroza.utils.FileIconLoader;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obnotro.bean3.LocalFileInfo;

public class FolderViewHolder extends FileViewHolder {
    public TextView nameView;
    public TextView countView;
    public SimpleDraweeView imageView;

    public FolderViewHolder(View itemView) {
        super(itemView);

        imageView = (SimpleDraweeView)itemView.findViewById(R.id.file_image_frame);
        // FIT_XY stretches the image to the frame's bounds whatever its aspect ratio.
        imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY);

        nameView = (TextView) itemView.findViewById(R.id.file_name);
        countView = (TextView) itemView.findViewById(R.id.file_count);
    }

    public void bind(int position, LocalFileInfo file, OnItemClickListener listener) {
        nameView.setText(file.getFileName());
        // Entries that are not directories get an empty count, so a recycled row does not show a
        // stale number.
        countView.setText(file.isDir() ? ("" + file.getCount()) : "");
        new FileIconLoader().loadIcon(imageView, file);

        // The listener is replaced on every bind so it reports the current position and file.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position, file);
            }
        });
    }
}
