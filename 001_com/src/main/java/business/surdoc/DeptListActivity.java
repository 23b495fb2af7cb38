/*
 * Shows an organisation tree one level at a time so the user can browse and pick departments and
 * users as receivers. The presenter holds a stack of opened nodes, a page of children and the
 * selected receivers. The activity seeds it with a root node and forwards taps, pull-down,
 * load-more, back and activity results to it. Each showData call redraws the breadcrumb path, the
 * child list and a count of the selection. In this class, the only place that closes the pull-down
 * and load-more indicators is showProgress(false).
 */
package business.surdoc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import business.surdoc.presenter3.ReceiverPresenter;
import business.surdoc.presenter3.ReceiverSelectPresenter;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.view.DividerItemDecoration;
import business.solroza.view3.PathAdapter;
import business.surdoc.view3.UserListAdapter;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.loadmore.DefaultLoadMoreViewFooter;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.obnotro.bean3.RoleInfo;
import com.obnotro.bean3.SimpleUserInfo;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.Logger;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;

/**
 * 同时支持查看和选择部门/用户
 */
@UseRxBus
public class DeptListActivity extends BaseListActivity<ReceiverSelectPresenter.ReceiverSelectState> implements
        View.OnClickListener {

    /**
     * Pull-down frame that also drives load-more paging; showData turns its load-more switch on or
     * off for each page.
     */
    private PtrClassicFrameLayout refreshLayout;
    private DefaultLoadMoreViewFooter loadMoreFooter;
    /**
     * Children of the node at the top of the stack; the adapter also gets the presenter, so item
     * taps go straight to it.
     */
    private UserListAdapter<SimpleUserInfo> userAdapter;
    /**
     * Horizontal breadcrumb of the opened nodes, filled from the presenter's stack in showData.
     */
    private PathAdapter pathAdapter;

    private View progressBar;
    private Button saveButton;
    private TextView titleText;
    private TextView resultText;
    private ReceiverSelectPresenter presenter;

    /**
     * Lets the first onResume skip reload, because onCreate has just handed the root node to the
     * presenter.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_list);
        progressBar = findViewById(R.id.progressBar);
        resultText  = (TextView) findViewById(R.id.textView8);
        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        findViewById(R.id.show_result_button).setOnClickListener(this);

        initRecyclerViews();

        // Root placeholder pushed as the first stack entry. It has an empty id and name, is
        // flagged as root, and has type 1, the same code the summary in showData counts as a
        // department.
        SimpleUserInfo rootNode = new SimpleUserInfo();
        rootNode.setName("");
        rootNode.setType(1);
        rootNode.setId("");
        rootNode.setIsRoot(1);
        firstLoad = true;
        presenter.addReceiver(rootNode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so bus events reach this page only while
        // it is in the foreground.
        RxBus.getInstance().register(this);
        // The first resume after onCreate only clears the flag; every later resume reloads the
        // current level.
        if (firstLoad) {
            firstLoad = false;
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
        // The role and the previously chosen receivers come from the intent. The presenter must
        // exist before initRecyclerViews runs, because the user adapter and every listener there
        // call it.
        presenter = new ReceiverPresenter(this,
                (RoleInfo) getIntent().getSerializableExtra("BUNDLE_ROLE"),
                (ArrayList<SimpleUserInfo>) getIntent().getSerializableExtra("BUNDLE_RECEIVERS"));
    }

    private void initRecyclerViews() {
        RecyclerView pathRecyclerView = (RecyclerView) findViewById(R.id.path_recycler_view);
        final LinearLayoutManager pathLinearLayoutManager = new LinearLayoutManager(this);
        pathLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pathRecyclerView.setLayoutManager(pathLinearLayoutManager);
        pathRecyclerView.setHasFixedSize(true);

        pathAdapter = new PathAdapter(this);
        pathRecyclerView.setAdapter(pathAdapter);
        // The click reports the tapped index in the path list, and truncateTo receives that index.
        pathAdapter.setPathClickListener(new PathAdapter.OnPathClickListener() {
            @Override
            public void onPathClick(int position, SimpleUserInfo user) {
                Logger.log("DeptListActivity", "onItemClick:" + user.getName());
                presenter.truncateTo(position);
            }
        });

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);
        final RecyclerView mainList = (RecyclerView) findViewById(R.id.main_list_recyclerview);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mainList.setLayoutManager(linearLayoutManager);

        userAdapter = new UserListAdapter<>(this, presenter);
        // Wrapped in RecyclerAdapterWithHF so the refresh frame can append its load-more footer
        // below the rows.
        RecyclerAdapterWithHF mAdapterWithHF = new RecyclerAdapterWithHF(userAdapter);
        mainList.setAdapter(mAdapterWithHF);

        // 给recyclerview添加分隔线
        mainList.addItemDecoration(new DividerItemDecoration(this, 0));

        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setLastUpdateTimeRelateObject(this);

        // 下拉刷新
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull-down starts only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mainList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.reload();
            }
        });

        // 上拉加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                presenter.loadMore();
            }
        });

        // The pull must reach 1.2 times the header height against a resistance of 1.7. With
        // pull-to-refresh off, the refresh fires on release, and the header stays up while
        // refreshing and closes over 1000 ms.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        // Load-more starts off; showData enables it only when the page reports more items than are
        // listed.
        refreshLayout.setLoadMoreEnable(false);
        loadMoreFooter = new DefaultLoadMoreViewFooter();
        refreshLayout.setFooterView(loadMoreFooter);
    }

    @Override
    public synchronized void showProgress(boolean show) {
        Log.e("DeptListActivity", "showProgress:" + show);
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }
            if (refreshLayout.isLoadingMore()) {
                refreshLayout.loadMoreComplete(true);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected TextView getTitleView() {
        return titleText;
    }

    @Override
    protected View createTitleBar() {
        View titleBar = View.inflate(this, R.layout.oc_title_bar, null);
        titleBar.findViewById(R.id.cancel_btn).setOnClickListener(this);
        Button okButton = (Button) titleBar.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
        // The title bar's right button is relabelled as search; onClick sends it to the
        // presenter's openSearch.
        okButton.setText(R.string.search);
        titleText = (TextView) titleBar.findViewById(R.id.title_tv);
        return titleBar;
    }

    @Override
    public void showData(ReceiverSelectPresenter.ReceiverSelectState state) {
        super.showData(state);
        userAdapter.setData(state.getPage().getList());
        userAdapter.notifyDataSetChanged();
        pathAdapter.setUsers(state.getStack().getReceivers());
        pathAdapter.notifyDataSetChanged();

        // Treats the list as everything loaded so far: 20 rows of a total of 45 enable load-more,
        // and 45 of 45 disable it.
        int total = state.getPage().getTotal();
        int current = state.getPage().getList().size();
        boolean hasMore = current < total;
        refreshLayout.setLoadMoreEnable(hasMore);

        // Counts the selected receivers by type, with 1 as departments and 3 as users; other types
        // are ignored. For example, two departments and five users fill dept_user_result with 2
        // and 5. Binding until STOP drops the text update if the page stops first.
        Observable.just(state).map(new Function<ReceiverSelectPresenter.ReceiverSelectState, String>() {
            @Override
            public String apply(ReceiverSelectPresenter.ReceiverSelectState state)  throws Exception{
                int deptCount = 0;
                int userCount = 0;

                for (SimpleUserInfo user : state.getSelected()) {
                    if (user.getType() == 1) {
                        deptCount ++;
                    } else if (user.getType() == 3) {
                        userCount ++;
                    }
                }

                return FormatUtils.getFormattedString(R.string.dept_user_result, deptCount, userCount);

            }
        }).compose(getLifecycleProvider().<String>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<String>computationMainTransformer())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        resultText.setText(result);
                    }
                });

    }

    @Override
    public void onBackPressed() {
        // The presenter returns false when it handles the press itself; the activity closes only
        // when it returns true.
        if (!presenter.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // Cancel closes the page without telling the presenter.
                finish();
                break;
            case R.id.ok_btn:
                presenter.openSearch();
                break;
            case R.id.save_button:
                presenter.loadReceivers();
                break;
            case R.id.show_result_button:
                presenter.openResults();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes on to the presenter unchanged, with its request and result codes.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
