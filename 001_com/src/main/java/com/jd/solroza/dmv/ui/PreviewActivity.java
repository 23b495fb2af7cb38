/*
 * Shows the details of one file from the BUNDLE_FILEINFO extra and offers open, download and close
 * buttons. Open and download requests go to the download controller. Progress and results come
 * back as broadcasts, which a DownloadReceiver turns into messages for the handler; the receiver
 * is registered in onCreate and unregistered in onDestroy. The opening flag ties these together:
 * it is set when an open starts, lets progress text reach the preview button, and is cleared when
 * that download completes or fails.
 */
package com.jd.solroza.dmv.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import business.solroza.R;

import com.jd.MultiDownload.download.DownLoadHandler;
import com.jd.MultiDownload.download.DownloadReceiver;
import com.jd.download.DownloadFile;
import com.jd.solroza.BaseActivity;
import com.jd.solroza.dmv.DMVController;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.util.StringUtil;
import com.jd.util.T;

/**
 * 文件预览页(BUNDLE_FILEINFO)：显示文件名、大小等，经旧下载引擎下载，或下载到预览缓存后打开
 */
public class PreviewActivity extends BaseActivity {

	private FileInfo fileInfo;
	private Button previewBtn;
	/**
	 * True from an open request until its download completes or fails. It blocks repeated open
	 * taps and limits the progress text to the open path.
	 */
	private boolean opening = false;
	private DownloadReceiver downloadReceiver;

	/**
	 * Messages carry the event code in arg1 and the download in obj. Only events whose fileID
	 * equals this file's id change the button, so broadcasts for other downloads are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DownloadFile downloadFile = msg.obj instanceof DownloadFile ? (DownloadFile) msg.obj : null;
			boolean mine = downloadFile != null && fileInfo.getId().equals(downloadFile.fileID);
			switch (msg.arg1) {
			case DownLoadHandler.DOWNLOAD_PROGRESS_UPDATE:
				if (mine && opening) {
					previewBtn.setText(getString(R.string.download_progress,
							String.valueOf(msg.getData().getInt(DownLoadHandler.BUNDLE_KEY_PROGRESS_VALUE))));
				}
				break;
			case DownLoadHandler.DOWNLOAD_COMPLETE:
				// Only a completion flagged BUNDLE_KEY_IS_OPEN opens the file, so a plain download
				// finishes silently here. This handler is passed along, and the two DMVController
				// codes handled below show a failure toast.
				if (mine && msg.getData().getBoolean(DownLoadHandler.BUNDLE_KEY_IS_OPEN)) {
					opening = false;
					previewBtn.setText(R.string.open_file_undownload);
					ServiceContainer.getInstance().getDMVController(PreviewActivity.this)
							.openFileFromLocal(handler, downloadFile, false);
				}
				break;
			case DownLoadHandler.DOWNLOAD_EXCEPTION:
				if (mine) {
					opening = false;
					previewBtn.setText(R.string.open_file_undownload);
					T.show(PreviewActivity.this, R.string.download_error_other);
				}
				break;
			case DMVController.MSG_OPENFILE_ERROR:
			case DMVController.MSG_NO_APP_OPENFILE:
				T.show(PreviewActivity.this, R.string.error_message_open_file_fail);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2_0_float_preview_dialog);
		// The BUNDLE_FILEINFO extra is required, since every view below and the handler read
		// fileInfo. An empty size shows "0"; any other size text is parsed as a long, so
		// non-numeric text throws NumberFormatException.
		fileInfo = (FileInfo) getIntent().getSerializableExtra("BUNDLE_FILEINFO");

		((TextView) findViewById(R.id.float_preview_title_text)).setText(R.string.b2_0_float_preview_file_title);
		((ImageView) findViewById(R.id.float_preview_item_image)).setImageResource(R.drawable.b2_0_file_icon);
		((TextView) findViewById(R.id.float_preview_item_name)).setText(fileInfo.getName());
		((TextView) findViewById(R.id.float_preview_item_size)).setText(TextUtils.isEmpty(fileInfo.getSize()) ? "0"
				: StringUtil.toStringSize(Long.valueOf(fileInfo.getSize())));
		((TextView) findViewById(R.id.float_preview_update_time)).setText(StringUtil.getDate(this, fileInfo.getModifiedTime()));
		((TextView) findViewById(R.id.float_preview_item_creator)).setText(fileInfo.getCreator());
		findViewById(R.id.float_preview_item_path_layout).setVisibility(View.GONE);
		findViewById(R.id.float_preview_item_version_layout).setVisibility(View.GONE);
		findViewById(R.id.float_preview_item_contains_layout).setVisibility(View.GONE);

		previewBtn = (Button) findViewById(R.id.float_preview_item_preview_btn);
		previewBtn.setText(R.string.open_file_undownload);
		Button downloadBtn = (Button) findViewById(R.id.float_preview_item_download_btn);
		downloadBtn.setText(R.string.download);
		previewBtn.setOnClickListener(this);
		downloadBtn.setOnClickListener(this);
		findViewById(R.id.float_preview_close_btn).setOnClickListener(this);

		// The same receiver instance must be unregistered in onDestroy, or the registration
		// outlives the activity.
		downloadReceiver = new DownloadReceiver(handler);
		registerReceiver(downloadReceiver, new IntentFilter(DownloadReceiver.DOWNLOAD_STATE_CHANGE_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	@Override
	protected void switchClick(View view) {
		switch (view.getId()) {
		case R.id.float_preview_item_preview_btn:
			// Ignores taps while an open is still in progress, so one tap fetches the file only
			// once.
			if (!opening) {
				opening = true;
				ServiceContainer.getInstance().getDownloadController().openFile(fileInfo);
			}
			break;
		case R.id.float_preview_item_download_btn:
			// Downloads never set opening, so their progress never changes the preview button
			// text.
			ServiceContainer.getInstance().getDownloadController().downloadFile(fileInfo);
			T.show(this, R.string.download_waiting);
			break;
		case R.id.float_preview_close_btn:
			finish();
			break;
		}
	}
}
