/*
 * Shows one file's details and the state of its download. onCreate binds the views and asks the
 * presenter to load, and the presenter answers through the DownloadView callbacks showProgress,
 * showData and showDownload. The presenter is built in initPresenter from the file and
 * parent-source intent extras, and it must be set before onCreate's last line uses it. The tagged
 * @Subscribe handlers are registered on RxBus from onResume until onPause, and onDestroy releases
 * the presenter.
 */
package business.surdoc;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import business.surdoc.presenter3.FolderPresenter;
import business.solroza.presenter3.PreviewPresenterImp;
import business.solroza.utils.FileIconLoader;
import business.solroza.utils.PrivilegeUtils;
import business.solroza.utils.SurUtil;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;
import business.solroza.view3.DownloadView;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;
import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.download.bean.DownloadState;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;

@UseRxBus()
public class PreviewActivity extends BaseActivity
		implements View.OnClickListener, DownloadView {

	private View progressView;
	private ImageView iconView;
	private TextView nameText;
	private TextView infoText;
	private TextView titleText;
	private ProgressBar downloadProgress;
	private Button openButton;
	private TextView statusText;

	/**
	 * Declared as FolderPresenter, but initPresenter assigns a PreviewPresenterImp, and onDestroy
	 * depends on that when it casts the field to call release.
	 */
	private FolderPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		progressView = findViewById(R.id.progressBar);
		iconView = (ImageView) findViewById(R.id.imageView);
		nameText = (TextView) findViewById(R.id.textView);
		infoText = (TextView) findViewById(R.id.textView1);
		downloadProgress = (ProgressBar) findViewById(R.id.progressBar1);
		// The bar stays hidden until showDownload receives a flag outside the four values it
		// handles by hiding the bar.
		downloadProgress.setVisibility(View.GONE);
		openButton = (Button) findViewById(R.id.open_button);
		openButton.setOnClickListener(this);
		statusText = (TextView) findViewById(R.id.textView2);
		presenter.loadFiles();
	}

	@Override
	protected void initPresenter() {
		presenter = new PreviewPresenterImp(this, (FileInfo)getIntent().getSerializableExtra("BUNDLE_FILE"),
				(Source)getIntent().getSerializableExtra("BUNDLE_PARENT_SOURCE"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause keeps the @Subscribe handlers attached
		// only while the activity is in the foreground.
		presenter.openFolderPicker();
		RxBus.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		RxBus.getInstance().unRegister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((PreviewPresenterImp) presenter).release();
	}

	@Override
	protected TextView getTitleView() {
		return titleText;
	}

	@Override
	protected View createTitleBar() {
		View v = View.inflate(this, R.layout.normal_title_bar, null);
		titleText = (TextView) v.findViewById(R.id.title_tv);
		ImageButton backBtn = (ImageButton) v.findViewById(R.id.actionbar_back_Btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PreviewActivity.this.onBackPressed();
			}
		});
		return v;
	}


	@Override
	public void showProgress(boolean isShow) {
		if (isShow) {
			progressView.setVisibility(View.VISIBLE);
		} else {
			progressView.setVisibility(View.GONE);
		}
	}

	@Override
	public void showDownload(DownloadRecord download) {
		// A null record resets the view to its idle layout: open button shown, status hidden, bar
		// gone.
		if (download == null) {
			statusText.setVisibility(View.INVISIBLE);
			openButton.setVisibility(View.VISIBLE);
			downloadProgress.setVisibility(View.GONE);
		} else {
			DownloadState state = download.getDownloadState();
			int downloadFlag = state.getDownloadFlag();
			long loaded = state.getDownloadSize();
			long total = state.getTotalSize();
			int progress;
			// A total of zero would divide by zero, so progress is 0 in that case. Otherwise the
			// multiply happens in long before the divide: 512 of 2048 gives 51200 / 2048 = 25.
			if (total == 0) {
				progress = 0;
			} else {
				progress = (int) (loaded * 100 / total);
			}
			// The bar's tag holds the last flag handled, so the layout changes below run only on
			// the first record (null tag) or when the flag changes. setProgress after this block
			// runs on every call.
			if (downloadProgress.getTag() == null || (int) downloadProgress.getTag() != downloadFlag) {
				// These three flags share one layout: the bar is hidden and the open button shows
				// the undownloaded label.
				if (downloadFlag == 9999
						|| downloadFlag == 9994
						|| downloadFlag == 9993) {
					downloadProgress.setVisibility(View.GONE);
					openButton.setVisibility(View.VISIBLE);
					openButton.setText(R.string.open_file_undownload);
					statusText.setVisibility(View.INVISIBLE);
				} else if (downloadFlag == 9998) {
					downloadProgress.setVisibility(View.GONE);
					openButton.setVisibility(View.VISIBLE);
					openButton.setText(R.string.open_file);
					statusText.setVisibility(View.GONE);
					statusText.setText(R.string.preview_download_over);
					statusText.setTextColor(FormatUtils.getColorRes(R.color.text_color_green));
					statusText.getCompoundDrawables()[0].setLevel(1);
				} else if (downloadFlag == 9996) {
					downloadProgress.setVisibility(View.GONE);
					openButton.setVisibility(View.VISIBLE);
					openButton.setText(R.string.open_file_undownload);
					statusText.setVisibility(View.INVISIBLE);
					showErrorDialog(true, SurUtil.createApiError(RxUtils.toDisplayMessage(state.getError())));
				} else {
					downloadProgress.setVisibility(View.VISIBLE);
					openButton.setVisibility(View.GONE);
					statusText.setVisibility(View.VISIBLE);
					statusText.setText(R.string.preview_downloading);
					statusText.setTextColor(FormatUtils.getColorRes(R.color.main_blue));
					statusText.getCompoundDrawables()[0].setLevel(2);
				}
				downloadProgress.setTag(downloadFlag);
			}
			downloadProgress.setProgress(progress);
		}
	}

	@Override
	public void showData(FolderPresenter.FolderSelection fileState) {
		// One file name feeds the title, the icon choice and the name label.
		String fileName = SurUtil.getFileName2(fileState.getFileInfo());
		setTitle(fileName);
		new FileIconLoader().setFileIcon(iconView, fileName);
		nameText.setText(fileName);
		long size, lastModified;
		// If reading the size or date throws NumberFormatException, the info line is cleared. The
		// open button's visibility is then left as it was, because that step is skipped.
		try {
			size = SurUtil.getFileSize2(fileState.getFileInfo());
			lastModified = SurUtil.getLastModified(fileState.getFileInfo());
			infoText.setText(FormatUtils.formatSize(Long.valueOf(size)) + "\t\t" + FormatUtils.formatDateMinute(lastModified));
			// The button is visible only when the file allows both download and preview. Otherwise
			// it is INVISIBLE and still takes its space.
			openButton.setVisibility(PrivilegeUtils.canDownload(fileState.getFileInfo())
					&& PrivilegeUtils.canPreview(fileState.getFileInfo()) ? View.VISIBLE : View.INVISIBLE);
		} catch (NumberFormatException e) {
			infoText.setText("");
		}
	}


	@Override
	public void onBackPressed()
	{
		// The presenter decides whether back leaves the screen; a false result keeps the activity
		// open.
		if(presenter.onBack()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.open_button) {
			presenter.closePage();
		}
	}

	/**
	 * Handlers for bus events tagged 38, 39 and 40 run on the main thread. Each one logs the event
	 * and hands off to the presenter, passing this activity where the presenter takes one.
	 */
	@Subscribe(tag = 38, thread = EventThread.MAIN_THREAD)
	public void onSyncDialogOK(DownloadRecord download) {
		Log.e("PreviewActivity", "onSyncDialogOK:" + download.getFileName());
		presenter.openSettings(this);
	}

	@Subscribe(tag = 39, thread = EventThread.MAIN_THREAD)
	public void onSyncDialogCancel(DownloadRecord download) {
		Log.e("PreviewActivity", "onSyncDialogCancel:" + download.getFileName());
		presenter.exitSelectMode();
	}

	@Subscribe(tag = 40, thread = EventThread.MAIN_THREAD)
	public void onNetworkAlertDialogOK(boolean ok) {
		Log.e("PreviewActivity", "onNetworkAlertDialogOK");
		presenter.openHelp(this);
	}
}
