/*
 * Shows a browsable list of local files the user can select, driven by a presenter. The presenter
 * is built from the launching intent, loads files once storage read access is available, and
 * pushes LocalFileListState snapshots back through showData, which redraws the title, path,
 * selection bar and list. Clicks are forwarded to presenter methods, and RxBus events reach this
 * screen only between onResume and onPause. Back navigation is gated by the presenter, and hiding
 * the progress indicator also closes the pull-to-refresh frame.
 */
package business.surdoc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import business.surdoc.presenter3.FileListPresenterImpl;
import business.surdoc.presenter3.LocalFileListPresenter;
import business.solroza.presenter3.LocalListPresenter;
import business.solroza.utils.SurUtil;
import business.solroza.utils.ToastUtil;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;
import business.surdoc.view.DividerItemDecoration;
import business.solroza.view3.LocalFileAdapter;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;
import com.obnotro.utils.Logger2;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

@UseRxBus
public class LocalFileActivity extends BaseListActivity<LocalFileListPresenter.LocalFileListState> implements View.OnClickListener {
    private RecyclerView recyclerView;
    private LocalFileAdapter adapter;
    private LocalFileListPresenter presenter;
    private TextView pathText;
    private Button okButton;
    private Button manageSelectButton;
    private ViewGroup bottomBar;
    private TextView titleText;
    private ImageButton backButton;
    private Button allSelectButton;
    private Button cancelSelectButton;
    private View progressView;
    private PtrClassicFrameLayout ptrFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises RxBus for this activity up front; event delivery is only switched on by
        // register in onResume and off again by unRegister in onPause.
        RxBus.getInstance().init(this);
        setContentView(R.layout.activity_file_explorer);
        progressView = findViewById(R.id.progressBar);
        manageSelectButton = (Button) findViewById(R.id.manage_select);
        manageSelectButton.setOnClickListener(this);
        pathText = (TextView) findViewById(R.id.path_tv);

        okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);

        bottomBar = (ViewGroup) findViewById(R.id.manage_bottom_bar);
        initViews();

        // On Android 6.0 and later the read permission must be granted at run time; when it is
        // missing, loading waits for onRequestPermissionsResult with request code 101, otherwise
        // the presenter loads and reloads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 101);

        } else {
            this.presenter.loadFiles();
            this.presenter.reloadList();

        }
    }

    private void initViews() {
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);
        recyclerView = (RecyclerView) findViewById(R.id.main_list_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getLifecycleProvider());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is handed the presenter field as it stands here, so this relies on
        // initPresenter having already assigned it.
        adapter = new LocalFileAdapter(this, presenter);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getLifecycleProvider(), 0);
        recyclerView.addItemDecoration(dividerItemDecoration);

        ptrFrame.setVisibility(View.VISIBLE);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        // checkCanDoRefresh always returns false, so a pull gesture never starts a refresh and
        // onRefreshBegin has nothing to do; the frame stays for its layout and for refreshComplete
        // in showProgress.
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }


            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }
        });
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);

    }

    @Override
    protected void initPresenter() {
        // A serialized FileInfo under BUNDLE_FOLDER selects LocalListPresenter, which also takes
        // the tab type, category and Source from the intent; without it FileListPresenterImpl is
        // built from the category alone. Missing int extras default to 0.
        if (getIntent() != null && getIntent().getSerializableExtra("BUNDLE_FOLDER") != null) {
            this.presenter = new LocalListPresenter(this, getIntent().getIntExtra("BUNDLE_FOLDER_TAB_TYPE", 0), getIntent().getIntExtra("FILE_CATEGORY", 0),
                    (FileInfo) getIntent().getSerializableExtra("BUNDLE_FOLDER"), (Source) getIntent().getSerializableExtra("BUNDLE_SOURCE"));
        } else {
            this.presenter = new FileListPresenterImpl(this, getIntent().getIntExtra("FILE_CATEGORY", 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RxBus.getInstance().register(this);
        // Reloads on every resume, so the list reflects changes made while another screen was in
        // front.
        this.presenter.reloadList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RxBus.getInstance().unRegister(this);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed whenever the presenter reports it cannot go back, leaving the activity
        // open; only a true result lets the default handling run.
        if (!presenter.canGoBack())
            return;

        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 101) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.presenter.loadFiles();
                this.presenter.reloadList();
            } else {
                // A denied or cancelled request leaves nothing to list, so the user is told to
                // enable the permission by hand and the screen closes.
                ToastUtil.showToastById(this, R.string.please_manual_opening_permission);
                finish();
            }
        }

    }

    @Override
    protected TextView getTitleView() {
        return titleText;
    }

    @Override
    protected View createTitleBar() {
        View v = View.inflate(this, R.layout.select_local_title_bar, null);
        cancelSelectButton = (Button) v.findViewById(R.id.select_cancel_btn);
        cancelSelectButton.setOnClickListener(this);
        allSelectButton = (Button) v.findViewById(R.id.all_select_btn);
        allSelectButton.setOnClickListener(this);
        backButton = (ImageButton) v.findViewById(R.id.actionbar_back_Btn);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        titleText = (TextView) v.findViewById(R.id.title_tv);
        return v;
    }

    @Override
    public void showData(LocalFileListPresenter.LocalFileListState state) {
        Logger2.info("LocalFileActivity", "refresh-fileList:"+state.getFiles().size());
        // The position on top of the state's stack is the category that picks the title,
        // confirm-button text and list layout below.
        int currentCategory = state.getStack().peekPosition();
        int selectedCount = state.getLoader().getSelectedCount();


        if (!TextUtils.isEmpty(state.getKeyword())) {
            pathText.setText(state.getKeyword());
        }
        if (state.getCurrentDir() != null) {
            manageSelectButton.setText(SurUtil.getFileName2(state.getCurrentDir()));
        }
        if (presenter.isSelectMode()) {
            appearBottom(bottomBar);

            // All-selected needs a non-empty list: with 3 of 3 files selected the cancel button
            // replaces select-all, but an empty list where both counts are 0 still shows
            // select-all.
            if (selectedCount == state.getTotalCount() && state.getFiles().size() != 0) {
                //  全选
                cancelSelectButton.setVisibility(View.VISIBLE);
                allSelectButton.setVisibility(View.GONE);

            } else {
                cancelSelectButton.setVisibility(View.GONE);
                allSelectButton.setVisibility(View.VISIBLE);
            }
            // The confirm button is usable only while at least one item is selected.
            okButton.setEnabled(selectedCount != 0);

        } else {
            cancelSelectButton.setVisibility(View.GONE);
            allSelectButton.setVisibility(View.GONE);
            disAppearBottom(bottomBar);

        }
        switch (currentCategory) {
            // Category 0 has no statements and falls through to category 1, sharing its title and
            // button text. Categories 3 and 5 only set the title and leave the button text as it
            // was.
            case 0:

            case 1:

                setTitle(R.string.local_doc_title);
                okButton.setText(selectedCount == 0 ? getString(R.string.upload_button_choice_null_document) :
                        getString(R.string.upload_button_choice_number, selectedCount));
                break;

            case 2:

                setTitle(R.string.local_folders_title);
                okButton.setText(selectedCount == 0 ? getString(R.string.upload_button_choice_null_pic) :
                        getString(R.string.upload_button_choice_number, selectedCount));
                break;

            case 3:

                setTitle(R.string.local_folders_title);
                break;

            case 4:

                setTitle(R.string.local_folders_title);
                okButton.setText(selectedCount == 0 ? getString(R.string.upload_button_choice_null_video) :
                        getString(R.string.upload_button_choice_number, selectedCount));
                break;

            case 5:

                setTitle(R.string.local_folders_title);
                break;

            default:
                setTitle(R.string.local_folders_title);
                okButton.setText(getString(R.string.upload_button_choice_number, selectedCount));
                break;
        }

        // picture and video lists are shown as a grid
        if (currentCategory == 2
                || currentCategory == 4) {
            // The layout manager is replaced only when its kind has to change, so repeated
            // refreshes within one category keep the current one; categories 2 and 4 use a
            // four-column grid.
            if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
                recyclerView.setLayoutManager(gridLayoutManager);
            }
        } else {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);

            }
        }

        // The adapter gets the state's whole list and a full rebind; no per-item change is
        // computed.
        adapter.setFiles(state.getFiles());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Routes each click to a single call: select-all passes null to the presenter, the confirm
        // button calls refresh, the folder-name button calls openSelected, and the back icon goes
        // through the gated onBackPressed.
        switch (v.getId()) {
            case R.id.actionbar_back_Btn:
                onBackPressed();
                break;
            case R.id.select_cancel_btn:
                presenter.cancelSelectAll();
                break;
            case R.id.all_select_btn:
                presenter.selectAll(null);
                break;
            case R.id.ok_button:
                presenter.refresh();
                break;
            case R.id.manage_select:
                presenter.openSelected();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the presenter after the base handling, so activities it starts
        // can report back to it.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public synchronized void showProgress(boolean show) {
        if (show) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            ptrFrame.refreshComplete();
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread for RxBus tag 40 events, only while registered between onResume and
     * onPause; the Wi-Fi flag is not used and the presenter is attached to this view again.
     */
    @Subscribe(
            tag = 40,
            thread = EventThread.MAIN_THREAD
    )
    public void onNetworkAlertDialogOK(boolean isWifiConnected) {
        Log.e("LocalFileActivity", "onNetworkAlertDialogOK");
        presenter.onAttach(this);
    }
}
