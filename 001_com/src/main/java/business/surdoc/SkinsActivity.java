/*
 * Screen that lists skins in a two-column grid and lets the user pick one, then confirm or cancel.
 * The presenter loads skins at creation and pushes SkinState back through showData. showData
 * refreshes the grid and shows the bottom action bar only while a pending skin exists. The bar's
 * OK and cancel buttons either apply the pending skin or clear the selection through the
 * presenter.
 */
package business.surdoc;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import business.surdoc.presenter3.SkinPresenter;
import business.surdoc.presenter3.SkinPresenterImp;
import business.solroza.view3.FolderView;
import business.surdoc.view3.SkinGridAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class SkinsActivity extends BaseActivity implements View.OnClickListener, FolderView {

    private View progressView;

    private View bottomBar;

    private SkinPresenter presenter;

    private PtrClassicFrameLayout ptrFrame;

    private SkinGridAdapter adapter;

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skins);
        progressView = findViewById(R.id.progressBar);
        bottomBar = findViewById(R.id.manage_bottom_bar);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);

        initRecyclerView();

        // Loading starts after initRecyclerView, so the adapter that showData uses already exists
        // when the presenter answers.
        presenter.loadSkins();
    }

    @Override
    protected void initPresenter() {
        presenter = new SkinPresenterImp(this);
    }

    private void initRecyclerView() {
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.main_list_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter is built with the presenter, which initPresenter must already have set.
        adapter = new SkinGridAdapter(this, presenter);
        recyclerView.setAdapter(adapter);

        ptrFrame.setVisibility(View.VISIBLE);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // False blocks pull gestures, so the only refresh path is one started from code,
                // which reloads the skins.
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.loadSkins();
            }
        });

        ptrFrame.setKeepHeaderWhenRefresh(true);
        /** resistance 阻力 */
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        ptrFrame.setPullToRefresh(false);
    }

    @Override
    protected TextView getTitleView() {
        return titleView;
    }

    @Override
    protected View createTitleBar() {
        View titleBar = View.inflate(this, R.layout.normal_title_bar, null);
        titleBar.findViewById(R.id.actionbar_back_Btn).setOnClickListener(this);
        titleView = (TextView) titleBar.findViewById(R.id.title_tv);
        titleView.setText(R.string.custom_skin);
        return titleBar;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has started finishing the activity, and its return value
        // is ignored. The title-bar back button calls finish() directly and so skips this call.
        presenter.isSkinSelected();
    }

    @Override
    public void showProgress(boolean show) {
        Log.e("SkinsActivity", "showProgress:" + show);
        if (show) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            // The refresh header is closed first, then the spinner is hidden.
            ptrFrame.refreshComplete();
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showData(SkinPresenter.SkinState state) {
        // A non-null pending skin means a choice awaits confirmation, so the OK/cancel bar is
        // shown; otherwise it is animated away.
        if (state.getPendingSkin() != null) {
            appearBottom(bottomBar);
        } else {
            disAppearBottom(bottomBar);
        }
        adapter.setData(state.getSkins());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_Btn:
                finish();
                break;
            case R.id.cancel_button:
                presenter.clearSelection();
                break;
            case R.id.ok_button:
                presenter.applySelectedSkin();
                break;
        }
    }
}
