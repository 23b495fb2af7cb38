/*
 * Lists SimpleUserInfo entries for a role, given the receivers already chosen, with OK and cancel
 * in the title bar. The presenter is built from the role and receiver-list intent extras. onCreate
 * sets up the RecyclerView, adapter and refresh frame and then calls reload, and every resume
 * after the first reloads again. Results arrive through showData, which fills the adapter, and
 * showProgress, which also closes the refresh header.
 */
package business.surdoc;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import business.surdoc.presenter3.ReceiverSelectPresenter;
import business.solroza.presenter3.UserSelectPresenterImp;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.view.DividerItemDecoration;
import business.surdoc.view3.UserListAdapter;

import com.obnotro.bean3.RoleInfo;
import com.obnotro.bean3.SimpleUserInfo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

@UseRxBus()
public class ReceiverResultListActivity extends BaseListActivity<ReceiverSelectPresenter.ReceiverSelectState>
		implements View.OnClickListener {

	private View progressView;
	private TextView titleText;

	private ReceiverSelectPresenter  presenter;
	private UserListAdapter<SimpleUserInfo> adapter;
	private PtrClassicFrameLayout refreshLayout;
	/**
	 * Keeps the first onResume from repeating the reload that onCreate has just started.
	 */
	private boolean firstResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receivers_result_list);
		progressView = findViewById(R.id.progressBar);
		setupList();
		firstResume = true;
		presenter.reload();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RxBus.getInstance().register(this);
		// The first resume only clears the flag; any later resume, such as coming back from
		// another screen, reloads the list.
		if(firstResume) {
			firstResume = false;
		} else {
			presenter.reload();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		RxBus.getInstance().unRegister(this);
	}

	@Override
	protected void initPresenter() {
		presenter = new UserSelectPresenterImp(this, (RoleInfo)getIntent().getSerializableExtra("BUNDLE_ROLE"), 
				(ArrayList<SimpleUserInfo>)getIntent().getSerializableExtra("BUNDLE_RECEIVERS"));
	}

	@SuppressWarnings("deprecation")
	private void setupList() {
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.main_list_recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		//创建默认的线性LayoutManager
		adapter = new UserListAdapter<>(this, presenter);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
		//add decoration
		refreshLayout.setVisibility(View.VISIBLE);
		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				presenter.reload();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Returning false means a pull never starts a refresh, so reloads come only from
				// onCreate, later resumes and the presenter.
				return false;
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

	/**
	 * When the spinner is hidden, refreshComplete is also called, so the header kept open by
	 * setKeepHeaderWhenRefresh closes at the same time.
	 */
	@Override
	public synchronized void showProgress(boolean isShow) {
		Log.e("ReceiverResultActivity", "showProgress:" + isShow);
		if(isShow) {
			progressView.setVisibility(View.VISIBLE);
		} else {
			refreshLayout.refreshComplete();
			progressView.setVisibility(View.GONE);
		}
	}

	@Override
	protected TextView getTitleView() {
		return titleText;
	}

	@Override
	protected View createTitleBar() {
		View v = View.inflate(this, R.layout.oc_title_bar, null);
		v.findViewById(R.id.cancel_btn).setOnClickListener(this);
		((Button) v.findViewById(R.id.ok_btn)).setOnClickListener(this);
		titleText = (TextView) v.findViewById(R.id.title_tv);
		return v;
	}

	@Override
	public void showData(ReceiverSelectPresenter.ReceiverSelectState state) {
		// The base class handles the state first. Then the adapter gets the current page's list
		// and is redrawn in full.
		super.showData(state);
		adapter.setData(state.getPage().getList());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed()
	{
		// Back leaves only when the presenter returns true.
		if(presenter.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// OK asks the presenter to load receivers; cancel finishes without involving the
		// presenter.
		switch(v.getId()) {
		case R.id.ok_btn:
			presenter.loadReceivers();
			break;
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.show_result_button:
			presenter.openResults();
			break;
		}
	}
}
