/*
 * Lets the user search for users and confirm a selection, with the search box in the title bar and
 * the results in a pull-to-refresh list. Each search, pull or load-more request first copies the
 * current search text into the presenter with setKeyword and then calls loadUsers: true from
 * search and pull, false from load-more. Results come back through showData, which also decides
 * whether load-more is offered. The presenter is built from the role and receiver list passed in
 * the intent, and the list adapter uses it too. The right title button confirms through
 * presenter.confirm.
 */
package business.surdoc;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import business.surdoc.presenter3.BaseUserPresenter;
import business.surdoc.presenter3.UserSelectPresenter;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.view.DividerItemDecoration;
import business.surdoc.view.SurSearchView;
import business.surdoc.view3.UserListAdapter;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.loadmore.DefaultLoadMoreViewFooter;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.obnotro.bean3.RoleInfo;
import com.obnotro.bean3.UserResult;

import java.util.ArrayList;

@UseRxBus
public class SearchUserActivity extends BaseListActivity<BaseUserPresenter.UserListState> implements View.OnClickListener {

    private BaseUserPresenter presenter;
    private SurSearchView searchView;
    private Button rightButton;
    private View progressBar;
    private View labelView;

    private UserListAdapter<UserResult> resultAdapter;

    private PtrClassicFrameLayout refreshLayout;
    private DefaultLoadMoreViewFooter loadMoreFooter;

    /**
     * True from onCreate until the first onResume, so opening the screen does not start a load by
     * itself. Each later resume, such as a return from another screen, reloads from the first
     * page.
     */
    private boolean skipNextResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        progressBar = findViewById(R.id.progressBar);
        labelView = findViewById(R.id.lable);
        initListView();
        skipNextResume = true;
    }

    /**
     * The role and the receivers list both come from intent extras and are passed straight to the
     * presenter.
     */
    @Override
    protected void initPresenter() {

        presenter = new UserSelectPresenter(this,
                (RoleInfo) getIntent().getSerializableExtra("BUNDLE_ROLE"),
                (ArrayList) getIntent().getSerializableExtra("BUNDLE_RECEIVERS"));
    }

    /**
     * There is no separate title text view, because the title bar holds the search box instead.
     */
    @Override
    protected TextView getTitleView() {
        return null;
    }

    private void initListView() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.main_list_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives presenter here, so initPresenter must have run before onCreate
        // calls initListView.
        resultAdapter = new UserListAdapter<UserResult>(this, presenter);
        RecyclerAdapterWithHF adapterWithHF = new RecyclerAdapterWithHF(resultAdapter);
        recyclerView.setAdapter(adapterWithHF);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
        refreshLayout.setVisibility(View.VISIBLE);

        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the recycler view is scrolled to its top, so pulling
                // inside a scrolled list scrolls it instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // searchView is set by createTitleBar. A pull-refresh hides the keyboard and
                // restarts the search from the first page with whatever is currently typed.
                searchView.setImeVisibility(false);
                presenter.setKeyword(searchView.getText().toString());
                presenter.loadUsers(true);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load-more also reads the current text, so editing the box without searching
                // changes the keyword for the next page.
                presenter.setKeyword(searchView.getText().toString());
                presenter.loadUsers(false);
            }
        });

        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // Load-more starts disabled, and showData turns it on only while more results remain.
        refreshLayout.setLoadMoreEnable(false);
        loadMoreFooter = new DefaultLoadMoreViewFooter();
        refreshLayout.setFooterView(loadMoreFooter);
    }

    @Override
    protected View createTitleBar() {
        View titleBar = View.inflate(this, R.layout.search_title_bar, null);
        titleBar.findViewById(R.id.actionbar_back_Btn).setOnClickListener(this);
        searchView = titleBar.findViewById(R.id.title_tv);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a query and returns true to consume it.
                // Other actions return false and get their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//搜索键
                    searchView.setImeVisibility(false);
                    presenter.setKeyword(v.getText().toString());
                    presenter.loadUsers(true);
                    return true;
                }
                return false;
            }
        });
        searchView.setHint(R.string.search_user);
        rightButton = titleBar.findViewById(R.id.right_btn);
        rightButton.setText(R.string.ok);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        return titleBar;
    }


    /**
     * Hiding progress also ends any running pull-refresh or load-more animation, so both
     * indicators stop when a request finishes.
     */
    @Override
    public void showProgress(boolean show) {
        super.showProgress(show);
        Log.e("NormalSearchActivity", "showProgress:" + show);
        if (show)
            progressBar.setVisibility(View.VISIBLE);
        else {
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
    protected void onResume() {
        super.onResume();
        if (!skipNextResume)
            presenter.loadUsers(true);
        else
            skipNextResume = false;
        RxBus.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RxBus.getInstance().unRegister(this);
    }

    @Override
    public void showData(BaseUserPresenter.UserListState data) {
        // The label above the list is shown only when there is at least one result.
        labelView.setVisibility(data.getPageResult().getList().size() > 0 ? View.VISIBLE : View.GONE);
        resultAdapter.setData(data.getPageResult().getList());
        resultAdapter.notifyDataSetChanged();

        // More can be loaded while the list holds fewer items than the reported total. For
        // example, 20 of 45 keeps load-more on, and 45 of 45 turns it off.
        boolean loadMore = data.getPageResult().getList().size() <
                data.getPageResult().getTotal();
        refreshLayout.setLoadMoreEnable(loadMore);

    }

    /**
     * The back button finishes without confirming, and the right button has the presenter confirm
     * the selection.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_Btn:
                finish();
                break;
            case R.id.right_btn:
                presenter.confirm();
                break;
        }
    }
}
