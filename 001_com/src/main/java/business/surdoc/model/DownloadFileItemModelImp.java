/*
 * Renders a download list with two row kinds and keeps them in step with each DownloadRecord's
 * DownloadState. fillItem builds title rows that show name, version, progress bar, state text,
 * size and date, and their taps go to onItemClick. fillContentItem builds child rows with a round
 * progress button plus upload, delete, share and rename buttons, each forwarding to
 * DownloadActionListener. refreshItem updates an existing row in place: a title row redraws its
 * progress, and a child row redraws its state. Both holders get the same DownloadController from
 * ServiceLocator; the child row starts or pauses the record through it, depending on the flag
 * stored on its progress bar.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import business.surdoc.R;
import business.solroza.download.DownloadController;
import business.solroza.utils.FileIconLoader;
import business.solroza.utils.SurUtil;
import business.solroza.utils.ServiceLocator;
import business.surdoc.view.RoundProgressBar;

import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.download.bean.DownloadState;
import com.obnotro.exception.NetworkNotAllowException;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;
import business.solroza.model.ItemModel;

/**
 * @description:下载列表项
 */
public class DownloadFileItemModelImp implements ItemModel<DownloadRecord> {

	/**
	 * Receives every item, state and button callback from both row kinds; set once by the
	 * constructor.
	 */
	protected DownloadActionListener mOnItemClickListener;
	protected FileIconLoader fileIconHelper;
	
	public DownloadFileItemModelImp(DownloadActionListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
		fileIconHelper = new FileIconLoader();
	}

	@Override
	public void refreshItem(Context ctx, int position, View convertView, Object data) {
		// Chooses the update by the tag's holder type and skips data that is not a DownloadRecord,
		// so refreshing a row never rebinds its listeners or text beyond progress or state.
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof DownloadTitleViewHolder && data instanceof DownloadRecord) {
			DownloadTitleViewHolder holder = (DownloadTitleViewHolder) convertView.getTag();
			holder.updateProgress((DownloadRecord) data);
		} else if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof DownloadChildViewHolder && data instanceof DownloadRecord) {
			DownloadChildViewHolder holder = (DownloadChildViewHolder) convertView.getTag();
			holder.updateState(((DownloadRecord) data).getDownloadState());
		}
	}

	@Override
	public View fillItem(Context ctx, int position, View convertView, ViewGroup parent, DownloadRecord data, String path) {
		DownloadTitleViewHolder holder = null;
		// Only a title holder is reused here; a view tagged with a child holder is replaced by a
		// newly inflated title row.
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof DownloadTitleViewHolder) {
			holder = (DownloadTitleViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.list_download_title_item, parent, false);
			holder = new DownloadTitleViewHolder(convertView);
			convertView.setTag(holder);
		}
		setFileView(ctx, data, holder, position);
		convertView.setOnClickListener(new DownloadItemClickListener(ctx, position, convertView, data));
		return convertView;
	}

	@Override
	public View fillContentItem(final Context ctx, final int position, View convertView, ViewGroup parent, final DownloadRecord data, String path) {
		DownloadChildViewHolder holder = null;
		// Mirrors fillItem for child rows: the view is reused only when its tag is a
		// DownloadChildViewHolder.
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof DownloadChildViewHolder) {
			holder = (DownloadChildViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.list_download_child_item, parent, false);
			holder = new DownloadChildViewHolder(convertView);
			convertView.setTag(holder);
		}
		holder.bindRecord(data);
		// The button listeners capture the final position and data of this fill and are replaced
		// on every fill, so a recycled row acts on its current record.
		holder.uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemClickListener.onUploadClick(ctx, position, v, data);
			}
		});
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemClickListener.onDeleteClick(ctx, position, v, data);
			}
		});

		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemClickListener.onShareClick(ctx, position, v, data);
			}
		});
		
		holder.renameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemClickListener.onRenameClick(ctx, position, v, data);
			}
		});
		return convertView;
	}

	private void setFileView(Context ctx, DownloadRecord info, DownloadTitleViewHolder holder, int position) {
		fileIconHelper.setFileIcon(holder.iconView, info.getFileName());
		holder.bindRecord(info);
	}

	public class DownloadChildViewHolder extends RecyclerView.ViewHolder {
		public DownloadController downloadController;
		public RoundProgressBar progressBar;
		public ImageButton uploadButton;
		public ImageButton deleteButton;
		public ImageButton shareButton;
		public ImageButton renameButton;
		private Context context;
		public DownloadChildViewHolder(View v) {
			super(v);
			v.setClickable(true);
			// 初始化view
			uploadButton = (ImageButton) v.findViewById(R.id.upload_btn);
			deleteButton = (ImageButton) v.findViewById(R.id.delete_btn);
			shareButton = (ImageButton) v.findViewById(R.id.share_btn);
			renameButton = (ImageButton) v.findViewById(R.id.rename_btn);
			progressBar = (RoundProgressBar) v.findViewById(R.id.roundProgressBar1);
			context = v.getContext();
			// Each holder looks up the controller once, when its view is inflated, and uses it for
			// the start and pause calls below.
			downloadController = ServiceLocator.getInstance().getFileStore();
		}

		public void bindRecord(final DownloadRecord record) {
			renameButton.setVisibility(View.GONE);
			// updateState runs before the click listener is set, so the progress bar's tag already
			// holds the current flag when it is tapped.
			updateState(record.getDownloadState());
			progressBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 未设置状态时按9991处理
					int state = 9991;
					// The tag is the Integer stored by updateState and is unboxed here. With no
					// tag, 9991 is used, which leads to a pause.
					if (v.getTag() != null) state = (int) v.getTag();
					// Flags 9996, 9999, 9990, 9993 and 9994 start the download, while 9992, 9991,
					// 9995 and 9997 pause it. Any other flag, including 9998, does nothing.
					switch (state) {
						case 9996:
							handleDownloadStateClick(record);
							break;
						case 9999:
							handleDownloadStateClick(record);
							break;
						case 9990:
							handleDownloadStateClick(record);
							break;
						case 9993:
							handleDownloadStateClick(record);
							break;
						case 9994:
							handleDownloadStateClick(record);
							break;
						case 9992:
							downloadController.pause(record);
							break;
						case 9991:
							downloadController.pause(record);
							break;
						case 9995:
							downloadController.pause(record);
							break;
						case 9997:
							downloadController.pause(record);
							break;
						default:
							break;
					}
				}

				// Notifies the listener first, with a null view and the holder's adapter position
				// rather than the position captured in fillContentItem, then asks the controller
				// to start. If start throws NetworkNotAllowException, the trace is printed and the
				// click ends.
				private void handleDownloadStateClick(DownloadRecord record) {
					mOnItemClickListener.onDownloadStateClick(context, getAdapterPosition(), null, record);
					try {
						downloadController.start(record);
					} catch (NetworkNotAllowException e) {
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * Stores the flag on the progress bar for the click handler, then picks the drawable
		 * level. Flags that a click would pause get level 4, or level 3 for 9991. Flags that a
		 * click would start get level 1, and 9998 gets level 5. An unknown flag leaves the level
		 * as it was.
		 */
		public void updateState(DownloadState state) {
			int downloadFlag = state.getDownloadFlag();
			progressBar.setTag(downloadFlag);
			switch (downloadFlag) {
				case 9992:// 正在下载
					progressBar.getDrawable().setLevel(4);
					break;
				case 9995:
					progressBar.getDrawable().setLevel(4);
					break;
				case 9993:
					progressBar.getDrawable().setLevel(1);
					break;
				case 9999:
					progressBar.getDrawable().setLevel(1);
					break;
				case 9997:
					progressBar.getDrawable().setLevel(4);
					break;
				case 9991: // 排队下载
					progressBar.getDrawable().setLevel(3);
					break;
				case 9994:
					progressBar.getDrawable().setLevel(1);
					break;
				case 9998:// 下载完成
					progressBar.getDrawable().setLevel(5);
					break;
				case 9996:// 下载失败
					progressBar.getDrawable().setLevel(1);
					break;
				case 9990:
					progressBar.getDrawable().setLevel(1);
					break;
				default:
					break;
			}
			// When the flag is 9998, the progress button is hidden and the upload and share
			// buttons appear. Any other flag reverses this, so both visibilities are always set
			// for recycled rows.
			if(downloadFlag == 9998){
				progressBar.setVisibility(View.GONE);
				uploadButton.setVisibility(View.VISIBLE);
				shareButton.setVisibility(View.VISIBLE);
			}else{
				progressBar.setVisibility(View.VISIBLE);
				uploadButton.setVisibility(View.GONE);
				shareButton.setVisibility(View.GONE);
			}
		}
	}

	public class DownloadTitleViewHolder extends RecyclerView.ViewHolder {
		public DownloadController downloadController;
		public ImageView iconView;
		public TextView titleText;
		public TextView sizeText;
		public TextView dateText;
		public TextView versionText;
		public TextView stateText;
		public ProgressBar progressBar;
		public ImageView openButton;
		public ImageView checkbox;
		public FrameLayout checkboxArea;
		private Context context;

		public DownloadTitleViewHolder(View v) {
			super(v);
			v.setClickable(true);
			// 初始化view
			iconView = (ImageView) v.findViewById(R.id.iv_item);
			titleText = (TextView) v.findViewById(R.id.title);
			sizeText = (TextView) v.findViewById(R.id.size);
			dateText = (TextView) v.findViewById(R.id.date);
			versionText = (TextView) v.findViewById(R.id.version_num);
			stateText = (TextView) v.findViewById(R.id.state_tv);
			progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
			checkboxArea = (FrameLayout)v.findViewById(R.id.category_file_checkbox_area);
			checkbox = (ImageView) v.findViewById(R.id.file_checkbox);
			openButton = (ImageButton) v.findViewById(R.id.bt_open);
			context = v.getContext();
			downloadController = ServiceLocator.getInstance().getFileStore();
		}

		/**
		 * Resets the parts a recycled title row may have changed: it hides the checkbox area, sets
		 * the title and version, shows the open button, and then redraws progress.
		 */
		public void bindRecord(final DownloadRecord record) {
			DownloadState state = record.getDownloadState();
			checkboxArea.setVisibility(View.GONE);
			titleText.setText(record.getFileName());
			// The version text is set even for version 1, which only hides it with INVISIBLE so
			// the row keeps its layout space; version 0 is shown.
			versionText.setText(context.getString(R.string.version_num, record.getVersion()));
			if(record.getVersion() == 1) {
				versionText.setVisibility(View.INVISIBLE);
			}else {
				versionText.setVisibility(View.VISIBLE);
			}
			openButton.setVisibility(View.VISIBLE);
			updateProgress(record);
		}

		public void updateProgress(DownloadRecord record) {
			DownloadState state = record.getDownloadState();
			int downloadFlag = state.getDownloadFlag();
			long size = state.getDownloadSize();
			long totalSize = state.getTotalSize();
			int progress;
			// A total of 0 gives 0 instead of dividing by zero. Otherwise the percentage uses
			// integer division, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25. Results above 100
			// are clamped.
			if (totalSize == 0) {
				progress = 0;
			} else {
				progress = (int) (size * 100 / totalSize);
			}
			if (progress > 100) progress = 100;
			// Each listed flag sets the bar, and most also set the state text: a waiting string, a
			// percent string, a stop string, an error message for 9996, or empty. Flags 9998, 9996
			// and 9999 reset the bar to 0, and an unlisted flag changes neither.
			switch (downloadFlag) {
				case 9990:
					progressBar.setProgress(progress);
					stateText.setText(FormatUtils.getStringRes(R.string.download_waiting));
					break;
				case 9991:
					progressBar.setProgress(progress);
					stateText.setText(FormatUtils.getStringRes(R.string.download_waiting));
					break;
				case 9997:
					progressBar.setProgress(progress);
					break;
				case 9992:
					progressBar.setProgress(progress);
					stateText.setText(FormatUtils.getFormattedString(R.string.download_progress, new Object[]{progress + ""}));
					break;
				case 9995:
					progressBar.setProgress(progress);
					stateText.setText(FormatUtils.getFormattedString(R.string.download_progress, new Object[]{progress + ""}));
					break;
				case 9993:
					progressBar.setProgress(progress);
					stateText.setText(FormatUtils.getStringRes(R.string.download_stop));
					break;
				case 9994:
					progressBar.setProgress(progress);
					stateText.setText("");
					break;
				case 9998:
					progressBar.setProgress(0);
					stateText.setText("");
					break;
				case 9996:
					progressBar.setProgress(0);
					stateText.setText(RxUtils.toDisplayMessage(state.getError()));
					break;
				case 9999:
					progressBar.setProgress(0);
					stateText.setText("");
					break;
				default:
					break;
			}
			long downloadSize = state.getDownloadSize();
			long downloadTotalSize = state.getTotalSize();
			// A finished record (9998) hides the bar and shows the file size and last-modified
			// time, with the date left blank when the time is 0. Any other flag shows the bar,
			// plus downloaded and total size through upload_size.
			if(downloadFlag == 9998){
				progressBar.setVisibility(View.GONE);
				sizeText.setText(FormatUtils.getFormattedString(R.string.item_size,
						new Object[]{FormatUtils.formatSize(SurUtil.getFileSize2(record))}));
				long lastModified = SurUtil.getLastModified(record);
				dateText.setText(lastModified==0 ? "" : FormatUtils.getFormattedString(R.string.item_time,
						new Object[]{FormatUtils.formatDateMinute(lastModified)}));
			}else{
				progressBar.setVisibility(View.VISIBLE);
				sizeText.setText(FormatUtils.getFormattedString(R.string.upload_size,
						new Object[]{FormatUtils.formatSize(downloadSize), FormatUtils.formatSize(downloadTotalSize)}));
				dateText.setText("");//未下载完成
			}
		}
	}

	/**
	 * Title-row tap handler; it passes the context, position, row view and record captured at fill
	 * time to onItemClick.
	 */
	public class DownloadItemClickListener implements View.OnClickListener {
		private int position;
		private View itemView;
		private DownloadRecord record;
		private Context context;

		public DownloadItemClickListener(Context context, int position, View itemView, DownloadRecord record) {
			this.position = position;
			this.itemView = itemView;
			this.record = record;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			mOnItemClickListener.onItemClick(this.context, this.position, this.itemView, this.record);
		}
	}

	/**
	 * The model calls onItemClick for title-row taps and onDownloadStateClick from child-row
	 * progress taps that start a download, with a null view. The remaining four methods are called
	 * from the child row's buttons.
	 */
	public interface DownloadActionListener {
		void onDownloadStateClick(Context ctx, int position, View v, DownloadRecord data);
		void onItemClick(Context ctx, int position, View v, DownloadRecord data);
		void onUploadClick(Context ctx, int position, View v, DownloadRecord data);
		void onDeleteClick(Context ctx, int position, View v, DownloadRecord data);
		void onShareClick(Context ctx, int position, View v, DownloadRecord data);
		void onRenameClick(Context ctx, int position, View v, DownloadRecord data);
	}
}
