/*
 * Renders one row of a file list from a FileInfo and forwards row taps to a caller-supplied
 * OnItemClickListener. fillItem reuses the row view when its tag already holds a
 * FileItemViewHolder, otherwise inflates move_list_item and tags it. It then fills the holder
 * through setFolderView or setFileView, chosen by SurUtil.isFolder, and attaches a fresh
 * FileItemClickListener. Both setters write to the same recycled holder, so each sets every widget
 * it touches.
 */
package business.surdoc.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import business.surdoc.R;
import business.solroza.utils.FileIconLoader;
import business.solroza.utils.SurUtil;
import business.solroza.view3.IconTextHolder;

import com.obnotro.bean3.FileInfo;
import com.obnotro.utils.FormatUtils;
import business.solroza.model.ItemModel;

public class CurrentFileItemModelImp implements ItemModel<FileInfo> {

	/**
	 * Supplied once by the constructor and called by every FileItemClickListener this model
	 * creates.
	 */
	protected OnItemClickListener mOnItemClickListener;
	protected FileIconLoader fileIconHelper = new FileIconLoader();
	
	
	public CurrentFileItemModelImp(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	@Override
	public View fillItem(Context ctx, int position, View convertView,
			ViewGroup parent, FileInfo data, String path) {
		// A recycled view is reused only when its tag is this holder type; otherwise a new row is
		// inflated with attachToRoot false, so the caller's parent adds it.
		FileItemViewHolder holder = null;
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof FileItemViewHolder) {
			holder = (FileItemViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.move_list_item, parent, false);
			holder = new FileItemViewHolder(convertView);
			convertView.setTag(holder);
		}
		if(SurUtil.isFolder(data)) {
			setFolderView(ctx, data, holder, position);
		}else{
			setFileView(ctx, data, holder, position);
		}
		// A new listener is set on each fill so that a recycled view reports its current position
		// and data, not those of the row it showed before.
		convertView.setOnClickListener(new FileItemClickListener(ctx, position, convertView, data));
		return convertView;
	}

	@Override
	public View fillContentItem(Context ctx, int position, View convertView,
			ViewGroup parent, FileInfo data, String path) {
		return null;
	}

	@Override
	public void refreshItem(Context ctx, int position, View convertView,
			Object data) {

	}

	private void setFileView(Context ctx, FileInfo info, FileItemViewHolder holder, int position) {
		// A shared flag of 1 gets the shared-folder icon; any other value gets an icon chosen from
		// the file name.
		if(info.getFileIsShared() == 1 ){
			fileIconHelper.setSharedFolderIcon(holder.iconView);
		}else{
			fileIconHelper.setFileIcon(holder.iconView, SurUtil.getFileName2(info));
		}
		holder.titleView.setText(SurUtil.getFileName2(info));
		long size = info.getFileSize();
		holder.sizeText.setText(FormatUtils.getFormattedString(R.string.item_size, new Object[]{FormatUtils.formatSize(size)}));
		holder.timeText.setText(FormatUtils.getFormattedString(R.string.item_time,
				new Object[]{FormatUtils.formatDateMinute(SurUtil.getLastModified(info))}));
		// Versions 0 and 1 hide the label; version 3, for example, shows version_num formatted
		// with 3. Visibility is set in both branches because the holder may still show a previous
		// row's state.
		if(info.getFileVersionNo() == 1 || info.getFileVersionNo() == 0) {
			holder.versionText.setVisibility(View.GONE);
		}else {
			holder.versionText.setVisibility(View.VISIBLE);
			holder.versionText.setText(ctx.getString(R.string.version_num, info.getFileVersionNo()));
		}
	}

	private void setFolderView(Context ctx, FileInfo info, FileItemViewHolder holder, int position) {
		if(info.getFileIsShared() == 1 ){
			fileIconHelper.setSharedFolderIcon(holder.iconView);
		}else{
			fileIconHelper.setFolderIcon(holder.iconView);
		}
		holder.titleView.setText(SurUtil.getFileName2(info));
		// Folders show no size; clearing the text removes a size left by a file row that used this
		// holder.
		holder.sizeText.setText("");
		holder.timeText.setText(FormatUtils.getFormattedString(R.string.item_time,
				new Object[]{FormatUtils.formatDateMinute(SurUtil.getLastModified(info))}));
		holder.versionText.setVisibility(View.GONE);
	}

	public class FileItemViewHolder extends IconTextHolder {
		public TextView versionText;
		public TextView sizeText;
		public TextView timeText;

		/**
		 * Looks up the widgets once per inflated view, filling iconView and titleView inherited
		 * from IconTextHolder, so later fills only set contents.
		 */
		public FileItemViewHolder(View v) {
			super(v);
			v.setClickable(true);
			// 初始化view
			iconView = (ImageView) v.findViewById(R.id.iv_item);
			titleView = (TextView) v.findViewById(R.id.title);
			versionText = (TextView) v.findViewById(R.id.version_num);
			sizeText = (TextView) v.findViewById(R.id.size);
			timeText = (TextView) v.findViewById(R.id.time);
		}
	}

	/**
	 * Keeps the context, position, row view and data captured at fill time and passes them
	 * unchanged to mOnItemClickListener.
	 */
	public class FileItemClickListener implements View.OnClickListener {
		private int position;
		private View itemView;
		private FileInfo info;
		private Context context;

		public FileItemClickListener(Context context, int position,
				View itemView, FileInfo info) {
			this.position = position;
			this.itemView = itemView;
			this.info = info;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			mOnItemClickListener.onItemClick(this.context, this.position,
					this.itemView, this.info);
		}
	};

	public interface OnItemClickListener {
		void onItemClick(Context ctx, int position, View v, FileInfo data);
	}
}
