/*
 * Lets the user pick who receives a shared file and which share type to use. Share data comes from
 * the presenter: initPresenter builds it from intent extras before initViews runs, and onResume
 * asks it to reload receivers. It answers through showProgress and showData. Tapping the type
 * label opens ShareTypeDialog, and the chosen type arrives back as an RxBus event with tag 23. The
 * OK button applies that type and then saves the receivers.
 */
package business.surdoc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import business.surdoc.dialog.ShareTypeDialog;
import business.surdoc.presenter3.SharePermissionPresenter;
import business.solroza.presenter3.SharePresenterImp;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.solroza.view3.RoleReceiverAdapter;
import business.solroza.view3.ShareView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

@UseRxBus()
public class ShareActivity extends BaseActivity implements View.OnClickListener, ShareView<SharePermissionPresenter.PermissionState> {

    private View labelLayout;

    private View progressView;

    private RoleReceiverAdapter adapter;

    private SharePermissionPresenter presenter;

    private PtrClassicFrameLayout ptrFrame;

    private TextView titleView;

    private Button okButton;

    private TextView shareTypeText;

    /**
     * Starts from the intent extra, defaulting to 0. Bus events replace it, and the OK button and
     * the dialog read it.
     */
    private Integer shareType;

    /**
     * Decides whether the share-type label is enabled.
     */
    private Boolean enableShareType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        progressView = findViewById(R.id.progressBar);

        labelLayout = findViewById(R.id.label1_layout);

        findViewById(R.id.close_alert_button).setOnClickListener(this);

        initViews();

        RxBus.getInstance().init(this);
    }

    /**
     * Reads presenter, shareType and enableShareType, which only initPresenter assigns. If
     * initPresenter has not run yet, the null Integer or Boolean unboxing throws a
     * NullPointerException.
     */
    private void initViews() {
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.main_list_recyclerview);
        final FlexboxLayoutManager manager = new FlexboxLayoutManager(this);
        manager.setJustifyContent(0);
        recyclerView.setLayoutManager(manager);
        // The adapter gets the presenter reference as it is now, so presenter must already be
        // built.
        adapter = new RoleReceiverAdapter(this, presenter);
        recyclerView.setAdapter(adapter);

        ptrFrame.setVisibility(View.VISIBLE);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false means the pull gesture never starts a refresh. onRefreshBegin
                // only runs if the frame is told to refresh some other way.
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.loadReceivers();
            }
        });

        ptrFrame.setKeepHeaderWhenRefresh(true);
        /** resistance 阻力 */
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        ptrFrame.setPullToRefresh(false);

        shareTypeText  = (TextView) findViewById(R.id.label5);
        if (enableShareType == false) {
            shareTypeText.setEnabled(false);
        }else {
            shareTypeText.setEnabled(true);
        }
        shareTypeText.setOnClickListener(this);
        // Only type 1 changes the text, so other types keep the label from the layout.
        if (shareType == 1) {
            shareTypeText.setText("企业共享");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the presenter, which decides which request codes it handles.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initPresenter() {
        presenter = new SharePresenterImp(this, (FileInfo) getIntent().getSerializableExtra("BUNDLE_FILE"),
                (Source) getIntent().getSerializableExtra("BUNDLE_SOURCE"));
        // A missing extra gives type 0 and a disabled type label.
        shareType = getIntent().getIntExtra("BUNDLE_FILE_SHARETYPE",0);
        enableShareType= getIntent().getBooleanExtra("BUNDLE_FILE_IS_SHARETYPE",false);
    }

    @Override
    protected TextView getTitleView() {
        return titleView;
    }

    @Override
    protected View createTitleBar() {
        View titleBar = View.inflate(this, R.layout.oc_title_bar, null);
        titleBar.findViewById(R.id.cancel_btn).setOnClickListener(this);
        okButton = (Button) titleBar.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
        titleView = (TextView) titleBar.findViewById(R.id.title_tv);
        titleView.setText(R.string.share_title);
        return titleBar;
    }

    @Override
    public void showProgress(boolean show) {
        Log.e("ShareActivity", "showProgress:" + show);
        if (show) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            // Closes any refresh header still open, as well as hiding the spinner.
            ptrFrame.refreshComplete();
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showData(SharePermissionPresenter.PermissionState state) {
        adapter.setRoleReceivers(state.getViewers());
        adapter.notifyDataSetChanged();
        // The button appears only when there are no receiver names. With 0 names it is VISIBLE;
        // with 2 it is INVISIBLE, which still keeps its space in the title bar.
        okButton.setVisibility(state.getReceiverNames().size() == 0? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with unRegister in onPause, so tag-23 updates are subscribed only
        // between resume and pause. Each resume also reloads the receivers.
        RxBus.getInstance().register(this);
        presenter.loadReceivers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RxBus.getInstance().unRegister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                onBackPressed();
                break;
            case R.id.close_alert_button:
                disAppearTitle(labelLayout);
                break;
            case R.id.label5:
                showDialogFragment(ShareTypeDialog.newInstance(presenter.getFileInfo(), shareType, enableShareType));
                break;
            case R.id.ok_btn:
                // The type is passed first so that saveReceivers stores it together with the
                // receivers.
                presenter.onPermissionChanged(shareType);
                presenter.saveReceivers();
                break;
        }
    }

    @Override
    public com.trello.rxlifecycle2.components.support.RxAppCompatActivity getLifecycleProvider() {
        // Returning this only compiles because BaseActivity is an RxAppCompatActivity.
        return this;
    }

    /**
     * Called for bus events tagged 23, typically after a choice in ShareTypeDialog.
     */
    @Subscribe(tag = 23)
    public void updateShareTypeText(Integer shareType) {
        // Value 1 shows the first label and any other value shows the second. Either way the value
        // is stored for the next dialog and save. A null value would fail on unboxing here.
        if (shareType == 1) {
            shareTypeText.setText("企业共享");
            this.shareType = shareType;
        } else {
            shareTypeText.setText("个人共享");
            this.shareType = shareType;
        }
    }
}
