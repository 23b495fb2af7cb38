/*
 * Runs a text search over files and folders, shows the results in a pull-to-refresh list with
 * paging, and offers per-item actions. The presenter runs the queries and pushes each
 * SearchPageState into showData. Before every search, the text in the title-bar search view is
 * copied into the presenter with setTextFilter. search(true) is used to start over (IME search
 * key, pull-down, after an edit), and search(false) to load the next page. Item actions such as
 * move, copy, rename, attributes, delete and cancel-share arrive as RxBus events while the screen
 * is resumed. They either open another page through the presenter or run an operation and then
 * search again.
 */
package business.surdoc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import business.surdoc.dialog.RenameDialog;
import business.solroza.presenter3.NormalSearchPagePresenterImp;
import business.solroza.presenter3.SearchPagePresenter;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.solroza.utils.ToastUtil;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;
import business.surdoc.view.HistoryAdapter;
import business.surdoc.view.SurSearchView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.loadmore.DefaultLoadMoreViewFooter;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.bean3.Source;
import com.obnotro.utils.FormatUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

@UseRxBus
public class NormalSearchActivity extends BaseListActivity<SearchPagePresenter.SearchPageState> implements View.OnClickListener {

    private SurSearchView searchView;
    private Button advancedButton;

    @Override
    protected TextView getTitleView() {
        // Returns null because the title bar holds a search field instead of a title TextView.
        return null;
    }


    protected SearchPagePresenter presenter;

    private View progressBar;
    private View emptyLabel;

    private PtrClassicFrameLayout ptrFrame;
    private HistoryAdapter resultAdapter;
    private DefaultLoadMoreViewFooter loadMoreFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        progressBar = findViewById(R.id.progressBar);
        emptyLabel = findViewById(R.id.lable);
        initResultList();
        // Marks the next onResume as the first one, so it only redraws the view instead of
        // searching.
        firstResume = true;
    }


    @Override
    protected void initPresenter() {
        presenter = new NormalSearchPagePresenterImp(this, (FileInfo)getIntent().getSerializableExtra("BUNDLE_FOLDER"),
                (Source) getIntent().getSerializableExtra("BUNDLE_PARENT_SOURCE"), getIntent().getStringExtra("BUNDLE_USER_ID"),
                getIntent().getIntExtra("BUNDLE_FOLDER_TAB_TYPE", 0));
    }

    private void initResultList() {
        ptrFrame = (PtrClassicFrameLayout)findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);
        final RecyclerView listView = (RecyclerView)findViewById(R.id.main_list_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        // Reads presenter, so initPresenter must have run before onCreate calls this. The adapter
        // starts with no folder and an empty list.
        resultAdapter = new HistoryAdapter(this, null, new ArrayList<FileInfo>(), presenter);
        // Wrapping the adapter in RecyclerAdapterWithHF lets the pull frame add its load-more
        // footer. Data and scroll handling stay on the inner resultAdapter.
        RecyclerAdapterWithHF mAdapter = new RecyclerAdapterWithHF(resultAdapter);

        listView.setAdapter(mAdapter);

        resultAdapter.attachRecyclerView(listView);
        //on ptr action
        ptrFrame.setVisibility(View.VISIBLE);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Hides the keyboard and re-reads the search text, so a pull-down searches for
                // what is currently typed, even if it was never submitted.
                searchView.setImeVisibility(false);
                presenter.setTextFilter(searchView.getText().toString());
                presenter.search(true);
            }
        });
        ptrFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Next page for the same text: search(false) is used only here, while every other
                // trigger starts over with search(true).
                presenter.setTextFilter(searchView.getText().toString());
                presenter.search(false);
            }
        });

        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
        // Paging starts off and is switched on in showData only when fewer items are loaded than
        // the total.
        ptrFrame.setLoadMoreEnable(false);

        loadMoreFooter = new DefaultLoadMoreViewFooter();
        ptrFrame.setFooterView(loadMoreFooter);
    }

    @Override
    protected View createTitleBar() {
        View view = View.inflate(this, R.layout.search_title_bar, null);
        view.findViewById(R.id.actionbar_back_Btn).setOnClickListener(this);
        searchView = (SurSearchView)view.findViewById(R.id.title_tv);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(50);
        // setFilters replaces any existing input filters with a single 50-character limit, so
        // longer pasted text is cut to 50 characters.
        searchView.getText().setFilters(filters);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query and returns true to consume it;
                // other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchView.setImeVisibility(false);
                    presenter.setTextFilter(v.getText().toString());
                    presenter.search(true);
                    return true;
                }
                return false;
            }
        });

        searchView.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        advancedButton = (Button)view.findViewById(R.id.right_btn);
        advancedButton.setText(R.string.search_title_advanced);
        advancedButton.setOnClickListener(this);
        advancedButton.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void showProgress(boolean visible) {
        // Passes the call to the base class too, then updates this screen's own progress bar and
        // pull frame.
        super.showProgress(visible);
        Log.e("NormalSearchActivity", "showProgress:" + visible);
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
            return;
        }
        else {
            // Finishes whichever gesture is active: refreshComplete for a pull-down,
            // loadMoreComplete(true) for paging, where true keeps loading more possible.
            if (ptrFrame.isRefreshing())
                ptrFrame.refreshComplete();
            if (ptrFrame.isLoadingMore())
                ptrFrame.loadMoreComplete(true);
        }
        progressBar.setVisibility(View.GONE);
    }

    private boolean firstResume;
    @Override
    protected  void onResume() {
        super.onResume();
        // The first resume shows the presenter's current state without querying. Later resumes,
        // such as after returning from a move or copy page, search again from the start with the
        // filter the presenter already holds.
        if (!firstResume) {
            presenter.search(true);
        } else {
            firstResume = false;
            presenter.refreshView();
        }
        RxBus.getInstance().register(this);
    }

    @Override
    protected  void onPause() {
        super.onPause();
        RxBus.getInstance().unRegister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of pages started through the presenter are forwarded to it so it can handle
        // them.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public  void showData(SearchPagePresenter.SearchPageState state) {
        emptyLabel.setVisibility(state.getPageResult().getList().size() > 0 ? View.VISIBLE : View.GONE);
        resultAdapter.setData(state.getFileInfo(), state.getPageResult().getList());
        resultAdapter.notifyDataSetChanged();
        // Paging stays on while loaded items are fewer than the total: 20 of 45 enables load-more,
        // 45 of 45 disables it.
        boolean canLoadMore = state.getPageResult().getList().size() < state.getPageResult().getTotal();
        ptrFrame.setLoadMoreEnable(canLoadMore);
        // && binds tighter than ||, so advanced search is hidden for tab 2 only when the source id
        // equals the logged-in user's id, and always for tabs 3 and 4. Example: tab 2 with another
        // user's source keeps the button visible.
        boolean hideAdvance = state.getSearchPara().getFolderTabType() == 2 &&
                state.getSource().getId().equals(ServiceLocator.getInstance().getViewState().getLoginResult().getId()) ||
                state.getSearchPara().getFolderTabType() == 3 ||
                state.getSearchPara().getFolderTabType() == 4;

        // INVISIBLE keeps the button's space in the title bar, so the search field does not
        // resize.
        advancedButton.setVisibility(hideAdvance ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_Btn:
                finish();
                break;
            case R.id.right_btn:
                presenter.showAdvance(0, 0);
                break;


            default:

                break;
        }
    }

    private RenameDialog renameDialog;


    @Subscribe(tag = 17, thread = EventThread.MAIN_THREAD)
    public void onMoveClick(FileInfo fileInfo){
        Log.e("NormalSearchActivity", "onMoveClick:" + SurUtil.getFileName2(fileInfo));
        // A single tapped file is wrapped in a one-item list because the move and copy pages take
        // a list.
        ArrayList<BaseFile> fileList = new ArrayList<BaseFile>();
        fileList.add(fileInfo);
        moveFiles(fileList);
    }

    @Subscribe(tag = 18, thread = EventThread.MAIN_THREAD)
    public void onCopyClick(FileInfo fileInfo){
        Log.e("NormalSearchActivity", "onCopyClick:" + SurUtil.getFileName2(fileInfo));
        ArrayList<BaseFile> fileList = new ArrayList<BaseFile>();
        fileList.add(fileInfo);
        copyFiles(fileList);
    }

    @Subscribe(tag = 19, thread = EventThread.MAIN_THREAD)
    public void onAttributeClick(FileInfo fileInfo){
        Log.e("NormalSearchActivity", "onAttributeClick:" + SurUtil.getFileName2(fileInfo));
        showAttributes(fileInfo);
    }


    @Subscribe(tag = 16, thread = EventThread.MAIN_THREAD)
    public void onRenameClick(FileInfo fileInfo){
        Log.e("NormalSearchActivity", "onRenameClick:" + SurUtil.getFileName2(fileInfo));
        showRenameDialog(fileInfo);
    }

    @Subscribe(tag = 20, thread = EventThread.MAIN_THREAD)
    public void onRecycleDialogOK(List<BaseFile> fileList){
        Log.e("NormalSearchActivity", "onRecycleDialogOK:" + fileList.size());
        presenter.deleteFiles(fileList)
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        ToastUtil.showToast(getLifecycleProvider(), FormatUtils.getStringRes(R.string.delete_success));
                    }
                }) .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showProgress(true);
                    }
                })

                .subscribe(new Consumer<List<? extends BaseFile>>() {
                    @Override
                    public void accept(List<? extends BaseFile> baseFiles) throws Exception {
                        presenter.setTextFilter(searchView.getText().toString());
                        presenter.search(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        showErrorDialog(true, throwable);
                        presenter.setTextFilter(searchView.getText().toString());
                        presenter.search(true);
                    }
                });
    }

    @Subscribe(tag = 21, thread = EventThread.MAIN_THREAD)
    public void onRenameDialogOK(FileInfo fileInfo, String name){
        Log.e("NormalSearchActivity", "onRenameDialogOK:" + SurUtil.getFileName2(fileInfo)
                + "---" + name);
        presenter.rename(fileInfo, name).subscribe(new Consumer<FileInfo>() {
            @Override
            public void accept(FileInfo fileInfo) throws Exception {
                presenter.setTextFilter(searchView.getText().toString());
                presenter.search(true);
                renameDialog.dismiss();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                renameDialog.handleError(throwable);
            }
        });
    }

    @Subscribe(tag = 51, thread = EventThread.MAIN_THREAD)
    public void onCancelShareDialogOK(BaseFile file){
        Log.e("NormalSearchActivity", "onCancelShareDialogOK");
        // The posted file must be a ShareFileInfo; any other BaseFile type makes this cast throw
        // ClassCastException.
        ShareFileInfo shareFileInfo = (ShareFileInfo) file;
        presenter.cancelShare(shareFileInfo);
    }

    private void moveFiles(ArrayList<BaseFile> files) {
        presenter.goMovePage(files);
    }

    private void copyFiles(ArrayList<BaseFile> files) {
        presenter.goCopyPage(files);
    }

    private void showAttributes(FileInfo attribute){
        presenter.geAttributePage(attribute);
    }


    private void showRenameDialog(FileInfo info){
        // A fresh dialog is created each time and kept in the field so onRenameDialogOK can
        // dismiss it or pass errors to it.
        renameDialog = RenameDialog.newInstance(info);
        showDialogFragment(renameDialog);
    }

}
