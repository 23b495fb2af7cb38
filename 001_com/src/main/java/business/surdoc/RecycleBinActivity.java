/*
 * Shows the recycle bin list and lets the user empty it or clear one item, refreshing the list
 * after each. The presenter takes no input besides this view. onCreate fetches nothing: the list
 * is fetched on every onResume and by pull-to-refresh. Clear-all is confirmed by a dialog whose
 * answer returns as an RxBus event tagged 28, and single clears arrive tagged 31, both only
 * between onResume and onPause. Each clear is an Rx stream that refreshes on success and opens the
 * error dialog on failure.
 */
package business.surdoc;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import business.solroza.dialog.AlertDialog;
import business.solroza.presenter3.NoPathPagePresenter;
import business.solroza.presenter3.RecycleBinPagePresenterImp;
import business.solroza.utils.SurUtil;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;
import business.surdoc.view.HistoryAdapter;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.MutiHttpResult;
import com.obnotro.bean3.MutiItemResult;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

@UseRxBus()
public class RecycleBinActivity extends BaseListActivity<RecycleBinPagePresenterImp.RecycleBinPageState>
		implements View.OnClickListener {

	private View progressView;
	private TextView titleText;
	private Button clearButton;
	private PtrClassicFrameLayout refreshLayout;

	protected NoPathPagePresenter presenter;

	private HistoryAdapter adapter;
	/**
	 * Selects the argument refreshFolder gets on resume: true the first time, false afterwards.
	 */
	private boolean firstResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recycle_bin);
		progressView = findViewById(R.id.progressBar);
		setupList();
		firstResume = true;
		setTitle(R.string.recycle_bin_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		RxBus.getInstance().register(this);
		if(firstResume) {
			// The first resume also does the initial load, since onCreate does not fetch.
			presenter.refreshFolder(true);
			firstResume = false;
		} else {
			presenter.refreshFolder(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		RxBus.getInstance().unRegister(this);
	}

	@Override
	protected void initPresenter() {
		presenter = new RecycleBinPagePresenterImp(this);
	}

	@SuppressWarnings("deprecation")
	private void setupList() {
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);
		final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.main_list_recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		//创建默认的线性LayoutManager
		adapter = new HistoryAdapter(this, new FileInfo(), new ArrayList<FileInfo>(), presenter);
		recyclerView.setAdapter(adapter);
		adapter.attachRecyclerView(recyclerView);
		refreshLayout.setVisibility(View.VISIBLE);
		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull refresh passes true, the same as the first resume.
				presenter.refreshFolder(true);
			}

			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Delegates to the library's default check, passing the RecyclerView instead of
				// the content view it was given.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
			}
		});
		refreshLayout.setResistance(1.7f);
		refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		refreshLayout.setDurationToClose(200);
		refreshLayout.setDurationToCloseHeader(1000);
		refreshLayout.setPullToRefresh(false);
		refreshLayout.setKeepHeaderWhenRefresh(true);
		//下拉刷新的的插件		
	}

	@Override
	public synchronized void showProgress(boolean isShow) {
		Log.e("RecycleBinActivity", "showProgress:" + isShow);
		if(isShow) {
			progressView.setVisibility(View.VISIBLE);
		} else {
			// Hiding the spinner also ends any pull refresh, releasing the header that is kept
			// open while refreshing.
			refreshLayout.refreshComplete();
			progressView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed()
	{
		// A plain back; the title bar's back button also comes here.
		super.onBackPressed();
	}

	@Override
	protected TextView getTitleView() {
		return titleText;
	}

	@Override
	protected View createTitleBar() {
		View v = View.inflate(this, R.layout.path_title_bar, null);
		v.findViewById(R.id.actionbar_back_Btn).setOnClickListener(this);
		titleText = (TextView) v.findViewById(R.id.title_tv);
		clearButton = (Button) v.findViewById(R.id.right_btn);
		clearButton.setVisibility(View.VISIBLE);
		clearButton.setText(R.string.clear);
		clearButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void showData(RecycleBinPagePresenterImp.RecycleBinPageState state) {
		adapter.setData(new FileInfo(), state.getList());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.right_btn:
			// The clear button only opens the confirmation dialog. Both 28 arguments equal the tag
			// that onClearAll is subscribed under.
			showDialogFragment(AlertDialog.newInstance(
					SurApplication.getInstance().getString(R.string.alert),
					SurApplication.getInstance().getString(R.string.dialog_recycle_bin_clear_message),
					SurApplication.getInstance().getString(R.string.dialog_recycle_bin_clear_ok),
					SurApplication.getInstance().getString(R.string.cancel),
					28, 
					28));
			break;
		case R.id.actionbar_back_Btn:
			onBackPressed();
			break;
		}
	}

	@Subscribe(tag = 28, thread = EventThread.MAIN_THREAD)
	public void onClearAll(boolean ok) {
		//全部清理
		Log.e("RecycleBinActivity", "on ClearAllDialog OK");
		// A false answer on tag 28 does nothing.
		if(!ok) return;
		presenter.clearAll()
			.subscribe(new Consumer<HttpResult<com.obnotro.bean3.Void>>() {
				@Override
				public void accept(HttpResult<com.obnotro.bean3.Void> fileInfoHttpResult) throws Exception {
					// After the server call succeeds, the list is refreshed with false, the same
					// as a later resume.
					presenter.refreshFolder(false);
				}
			}, new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					showErrorDialog(true, throwable);
				}
			});
	}

	/**
	 * Clears the FileInfo carried by an event tagged 31. Unlike onClearAll, no yes/no answer is
	 * checked here.
	 */
	@Subscribe(tag = 31, thread = EventThread.MAIN_THREAD)
	public void onClear(FileInfo fileInfo) {
		Log.e("RecycleBinActivity", "on ClearDialog OK:" + (SurUtil.getFileName2(fileInfo)));
		presenter.clear(fileInfo)
		.subscribe(new Consumer<MutiHttpResult<MutiItemResult<com.obnotro.bean3.Void>>>() {
			@Override
			public void accept(MutiHttpResult<MutiItemResult<com.obnotro.bean3.Void>> mutiItemResultMutiHttpResult) throws Exception {
				presenter.refreshFolder(false);
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				showErrorDialog(true, throwable);
			}
		});
	}

}
