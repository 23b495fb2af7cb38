/*
 * Lists the entries the presenter loads for the file given in the intent, under the version title,
 * with pull-down refresh and a download-all button. Each resume and each pull-down asks the
 * presenter to refresh. showData then replaces the adapter's rows and shows the download button
 * only when the file may be downloaded.
 */
package business.surdoc;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import business.solroza.presenter3.HistoryPagePresenter;
import business.solroza.presenter3.HistoryPagePresenterImp;
import business.solroza.utils.PrivilegeUtils;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.view.HistoryAdapter;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

@UseRxBus
public class HistoryActivity extends BaseListActivity<HistoryPagePresenterImp.HistoryPageState>
       implements View.OnClickListener{

    private PtrClassicFrameLayout refreshLayout;
    private HistoryAdapter historyAdapter;
    private View progressBar;
    private Button downloadAllButton;
    private TextView titleText;

    protected HistoryPagePresenter presenter;

    /**
     * Picks the argument for the resume refresh: true on the first resume, false afterwards.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle_bin);
        progressBar = findViewById(R.id.progressBar);

        initRecyclerViews();
        firstLoad = true;
        setTitle(R.string.version);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RxBus.getInstance().register(this);
        if (firstLoad) {
            // The first resume passes true, as the pull-down does; later resumes pass false.
            presenter.refreshFolder(true);
            firstLoad = false;
        } else  {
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
        // The file and its parent source come from the intent under BUNDLE_FILE and
        // BUNDLE_PARENT_SOURCE.
        presenter = new HistoryPagePresenterImp(this,
                (FileInfo) getIntent().getSerializableExtra("BUNDLE_FILE"),
                (Source) getIntent().getSerializableExtra("BUNDLE_PARENT_SOURCE"));
    }

    private void initRecyclerViews() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);
        RecyclerView mainList = (RecyclerView) findViewById(R.id.main_list_recyclerview);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mainList.setLayoutManager(linearLayoutManager);

        // Starts with an empty FileInfo and an empty list; real rows arrive in showData. The
        // presenter must already exist here, because the adapter is given it.
        historyAdapter = new HistoryAdapter(this, new FileInfo(), new ArrayList<FileInfo>(), presenter);
        mainList.setAdapter(historyAdapter);

        historyAdapter.attachRecyclerView(mainList);

        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                     View content, View header) {
                // A refresh starts only when the list is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mainList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.refreshFolder(true);
            }
        });

        // Same pull settings as the department list: 1.2 header heights with resistance 1.7,
        // refresh on release, and the header held while refreshing.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
    }

    @Override
    public synchronized void showProgress(boolean show) {
        Log.e("HistoryActivity", "showProgress:" + show);
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.refreshComplete();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected TextView getTitleView() {
        return titleText;
    }

    @Override
    protected View createTitleBar() {
        View titleBar = View.inflate(this, R.layout.path_title_bar, null);
        titleBar.findViewById(R.id.actionbar_back_Btn).setOnClickListener(this);
        titleText = (TextView) titleBar.findViewById(R.id.title_tv);

        downloadAllButton = (Button) titleBar.findViewById(R.id.right_btn);
        downloadAllButton.setVisibility(View.VISIBLE);
        downloadAllButton.setText(R.string.download_all);
        downloadAllButton.setOnClickListener(this);

        return titleBar;
    }

    @Override
    public void showData(HistoryPagePresenterImp.HistoryPageState data) {
        // Each state replaces all rows, again paired with a fresh empty FileInfo.
        historyAdapter.setData(new FileInfo(), data.getList());
        historyAdapter.notifyDataSetChanged();
        // The button is hidden when canDownload rejects the state's file info, so downloadAll is
        // reachable only for a downloadable file.
        downloadAllButton.setVisibility(PrivilegeUtils.canDownload(data.getFileInfo()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_Btn:
                onBackPressed();
                break;
            case R.id.right_btn:
                // The title bar's right button is the download-all button set up in
                // createTitleBar.
                presenter.downloadAll();
                break;
            default:
                break;
        }
    }
}
