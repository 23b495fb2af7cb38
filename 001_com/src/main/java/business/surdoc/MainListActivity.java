/*
 * Runs the main file-list screen: a pull-to-refresh RecyclerView of cloud or local files, a title
 * bar, a bottom tab and tool bar and a selection bar, all drawn from state held by a
 * MainPagePresenter. Clicks, the sort popup and RxBus events sent by dialogs and list items are
 * passed to the presenter, which reloads the folder. showData then recomputes every button's
 * visibility from three things: whether the current path is local, whether select mode is on, and
 * the current folder's privilege string. Presenter streams for download state, the share badge and
 * the upload badge are subscribed in onResume and disposed in onPause, as is the RxBus
 * registration, while the network monitor lives from onCreate to onDestroy.
 */
package business.surdoc;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import business.surdoc.dialog.NewFolderDialog;
import business.surdoc.dialog.RecycleDialog;
import business.surdoc.dialog.RenameDialog;
import business.surdoc.dialog.UploadArgsBuilder;
import business.solroza.presenter3.MainPagePresenter;
import business.surdoc.presenter3.MainPagePresenterImp;
import business.surdoc.utils.NetworkMonitor;
import business.solroza.utils.NetworkUtil;
import business.solroza.utils.PrivilegeUtils;
import business.solroza.utils.SearchType;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.solroza.utils.ToastUtil;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;
import com.jd.solroza.dmv.ui.DrawableCenterRadioButton;
import business.surdoc.view.FileListAdapter;
import business.surdoc.view.RedCircleImageButton;
import business.surdoc.view.RedCircleRadioButton;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.download.bean.DownloadState;
import com.obnotro.storage.greenDao.Download;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@UseRxBus
public class MainListActivity extends BaseListActivity<MainPagePresenter.MainPageState> implements View.OnClickListener, NetworkMonitor.NetworkChangeListener {

    /**
     * Pull-to-refresh container around the list; showProgress(false) also closes its refresh
     * header.
     */
    private PtrClassicFrameLayout ptrFrame;
    /**
     * Adapter over the current folder's files, built in initList and refilled by showData.
     */
    private FileListAdapter fileAdapter;
    private MainPagePresenter presenter;
    /**
     * Holds the dialog last made by showRenameDialog, so onRenameDialogOK can dismiss it on
     * success or hand it the error.
     */
    private RenameDialog renameDialog;
    /**
     * Holds the dialog last made by showNewFolderDialog; onNewFolderDialogOK dismisses it or
     * passes it the error, just as the rename flow does.
     */
    private NewFolderDialog newFolderDialog;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it reports network changes for the
     * whole life of the activity, even while paused.
     */
    public NetworkMonitor networkMonitor = new NetworkMonitor();
    /**
     * Download-state stream; only subscribed while the current path is local (see onResume and the
     * tab clicks).
     */
    private Disposable stateSubscription;
    /**
     * Share-tab badge count stream; subscribed in onResume and disposed in onPause together with
     * uploadNumberSubscription.
     */
    private Disposable numberSubscription;
    /**
     * Upload-button red-dot stream, with the same lifetime as numberSubscription.
     */
    private Disposable uploadNumberSubscription;

    /**
     * Spinner shown by showProgress(true) and hidden by showProgress(false).
     */
    private View progressView;

    private LinearLayout toolLayout;
    /**
     * Normal bottom tab bar; hidden in select mode and replaced by selectTabLayout.
     */
    private LinearLayout tabLayout;
    /**
     * Bottom bar of bulk actions (download, move, copy, delete, upload, share); shown only in
     * select mode.
     */
    private LinearLayout selectTabLayout;
    /**
     * Offline banner; toggled only through messageHandler.
     */
    private LinearLayout networkTipLayout;

    /* title-bar-normal */
    private TextView titleView;

    /* bottom-tab-bar and upload-btn */
    private DrawableCenterRadioButton localTabButton;
    /**
     * Shows the count pushed by numberSubscription as a badge.
     */
    private RedCircleRadioButton shareTabButton;
    /**
     * Its red dot follows the uploadNumberSubscription stream; it is disabled while on a local
     * path.
     */
    private RedCircleImageButton uploadButton;

    /* title-bar-select */
    private Button allSelectButton;
    /**
     * Shown in select mode only when every list item is selected; a click clears the selection.
     */
    private Button selectCancelButton;
    /**
     * In select mode it is VISIBLE, otherwise INVISIBLE; a click goes through onBackPressed.
     */
    private Button cancelButton;

    /* bottom-select-tab-bar */
    private Button downloadButton;
    private Button moveButton;
    private Button copyButton;
    private Button deleteButton;
    private Button uploadFilesButton;
    private Button shareToPhoneButton;

    /* bottom-tool-bar */
    private ImageButton settingsButton;
    private ImageButton newFolderButton;
    private ImageButton shareEntButton;
    private RadioButton selectModeButton;
    private RadioButton sortButton;

    /**
     * Label inside networkTipLayout; found here but not changed by this class.
     */
    private TextView networkTipText;

    private boolean needRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first; the whole setup below depends on it, including whatever
        // view setup and presenter creation the base class does.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_list);
        // initList reads presenter.getPaths() to build the adapter, so the presenter must already
        // exist at this point.
        initList();
        toolLayout = (LinearLayout) findViewById(R.id.tool_layout);
        networkTipLayout = (LinearLayout) findViewById(R.id.networktosakll);
        networkTipText = (TextView) networkTipLayout.findViewById(R.id.networktosak);
        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        selectTabLayout = (LinearLayout) findViewById(R.id.select_tab_layout);
        progressView = findViewById(R.id.progressBar);

        selectModeButton = (RadioButton) findViewById(R.id.gl_button);
        selectModeButton.setOnClickListener(this);
        sortButton = (RadioButton) findViewById(R.id.px_button);
        sortButton.setOnClickListener(this);
        findViewById(R.id.search_button).setOnClickListener(this);

        localTabButton = (DrawableCenterRadioButton) findViewById(R.id.button1);
        localTabButton.setOnClickListener(this);
        shareTabButton = (RedCircleRadioButton) findViewById(R.id.button3);
        shareTabButton.setOnClickListener(this);

        uploadButton = (RedCircleImageButton) findViewById(R.id.upload_btn);
        uploadButton.setOnClickListener(this);
        settingsButton = (ImageButton) findViewById(R.id.settings_btn);
        settingsButton.setOnClickListener(this);
        newFolderButton = (ImageButton) findViewById(R.id.new_folder_btn);
        newFolderButton.setOnClickListener(this);
        shareEntButton = (ImageButton) findViewById(R.id.share_ent_button);
        shareEntButton.setOnClickListener(this);

        downloadButton = (Button) findViewById(R.id.button_download);
        downloadButton.setOnClickListener(this);
        moveButton = (Button) findViewById(R.id.button_move);
        moveButton.setOnClickListener(this);
        copyButton = (Button) findViewById(R.id.button_copy);
        copyButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.button_delete);
        deleteButton.setOnClickListener(this);
        uploadFilesButton = (Button) findViewById(R.id.button_upload);
        uploadFilesButton.setOnClickListener(this);
        shareToPhoneButton = (Button) findViewById(R.id.button_share2);
        shareToPhoneButton.setOnClickListener(this);
        needRefresh = true;
        // Starts the background services before the first folder load.
        initServices();
        // The banner starts hidden and only appears when the monitor reports NETWORK_TYPE.NONE.
        networkTipLayout.setVisibility(View.GONE);
        networkMonitor.register(this, this);
        // The first load passes false when there is no network and true otherwise. onResume runs
        // right after onCreate and calls refreshFolder(true), so a fresh start requests two loads.
        if(NetworkUtil.getNetworkType(SurApplication.getInstance()) == NetworkUtil.NETWORK_TYPE.NONE) {
            presenter.refreshFolder(false);
        } else {
            presenter.refreshFolder(true);
        }
    }

    /**
     * Starts the settings and backup services. Each start has its own try block, so a failure in
     * the first one still lets the second run; exceptions are only printed.
     */
    private void initServices() {
        try {
            // The static flag is reset before the start request, so the service sees it as cleared
            // when it begins.
            SettingsService.restartRequested = false;
            startService(new Intent(this, SettingsService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Clears the static stopped flag before starting, mirroring the settings service.
            BackupService.stopped = false;
            startService(new Intent(this, BackupService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == -98) {
            // For that code, data is expected to be non-null and to carry a FileInfo under
            // "BUNDLE_FOLDER", which the presenter then opens.
            FileInfo fileInfo = (FileInfo) data.getSerializableExtra("BUNDLE_FOLDER");
            presenter.openFolder(fileInfo);
        }
    }

    @Override
    protected void initPresenter() {
        presenter = new MainPagePresenterImp(this, (FileInfo) getIntent().getSerializableExtra("BUNDLE_FOLDER"));
    }

    @Override
    protected TextView getTitleView() {
        return titleView;
    }

    @Override
    protected View createTitleBar() {
        View titleBar = View.inflate(this, R.layout.main_select_title_bar, null);
        selectCancelButton = (Button) titleBar.findViewById(R.id.select_cancel_btn);
        selectCancelButton.setOnClickListener(this);
        selectCancelButton.setVisibility(View.GONE);
        cancelButton = (Button) titleBar.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        cancelButton.setVisibility(View.INVISIBLE);
        allSelectButton =(Button) titleBar.findViewById(R.id.all_select_btn);
        allSelectButton.setOnClickListener(this);
        allSelectButton.setVisibility(View.INVISIBLE);

        titleView = (TextView) titleBar.findViewById(R.id.title_tv);
        // The title starts empty; showData sets the real text.
        titleView.setText("");
        return titleBar;
    }

    /**
     * Adds a down-arrow to the title and makes it clickable only when active is true and the path
     * is not local. Otherwise it centres the text and removes both the arrow and the listener.
     */
    private void updateTitleArrow(boolean active) {
        Drawable rightDrawable;
        View.OnClickListener clickListener;
        if(active && !presenter.getPaths().isLocal()) {
            rightDrawable = getResources().getDrawable(R.drawable.spinner_down);
            // setCompoundDrawables draws only drawables whose bounds are set, so the bounds are
            // taken from the drawable's own size.
            rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.titleClick();
                }
            };
            titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            titleView.setGravity(Gravity.CENTER);
            rightDrawable = null;
            clickListener = null;
        }
        titleView.setCompoundDrawables(null, null, rightDrawable, null);
        // A null listener here removes any listener set on an earlier call.
        titleView.setOnClickListener(clickListener);
    }

    /**
     * Builds the list and the pull-to-refresh behaviour. The adapter starts with an empty list for
     * the current folder, and showData fills it once the presenter has loaded.
     */
    private void initList(){
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.main_list_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        fileAdapter = new FileListAdapter(this, presenter.getPaths().get(),new ArrayList<>(),presenter);

        recyclerView.setAdapter(fileAdapter);
        fileAdapter.attachTo(recyclerView);

        ptrFrame.setVisibility(View.VISIBLE);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is only allowed when the list is scrolled to the top, select mode is off
                // and the path is not local; in any other case the gesture is refused.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header)
                        && !presenter.isSelectMode()
                        && !presenter.getPaths().isLocal();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A successful pull asks for a load with true; the header stays until
                // showProgress(false) calls refreshComplete.
                presenter.refreshFolder(true);
            }
        });

        // A resistance of 1.7 makes the header move slower than the finger. A refresh needs a pull
        // of 1.2 times the header height. The content returns in 200 ms and the header closes in
        // 1000 ms.
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, a refresh starts on release rather than as soon as the
        // threshold is crossed; the header is kept visible while it runs.
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
    }

    /**
     * Shows the three sort choices as a dropdown under the sort button, with the presenter's
     * current sort pre-checked.
     */
    private void showSortPopup(View view) {

        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RadioGroup radioGroup = (RadioGroup) mLayoutInflater.inflate(R.layout.sort_check_radiogroup,
                null,
                true);
        // With no current sort, no radio starts checked.
        if(presenter.getSort() != null) {
            if(presenter.getSort() == SearchType.Sort.SortEnum.TITLE) {
                radioGroup.check(R.id.sort3);
            } else if(presenter.getSort() == SearchType.Sort.SortEnum.TIME) {
                radioGroup.check(R.id.sort2);
            } else if(presenter.getSort() == SearchType.Sort.SortEnum.SIZE) {
                radioGroup.check(R.id.sort1);
            }
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // The width is three sevenths of the screen width in integer maths; for example, on a 1080
        // px wide screen it is 1080 * 3 / 7 = 462 px.
        final PopupWindow popupWindow = new PopupWindow(radioGroup, width * 3 / 7,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        Drawable drawable = new BitmapDrawable();
        popupWindow.setBackgroundDrawable(drawable);
        // Paired with setChecked(true) just before the popup is shown, so the sort button stays
        // checked exactly while the popup is open.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sortButton.setChecked(false);
            }
        });
        popupWindow.setFocusable(true);
        // Tapping the sort that is already active flips its direction with changeIsUp on that
        // shared enum constant. Tapping another sort switches to it without touching direction.
        // Example: the current sort is TIME, so tapping sort2 flips TIME's direction, while
        // tapping sort1 switches to SIZE. A null current sort just takes the tapped one.
        radioGroup.findViewById(R.id.sort1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchType.Sort.SortEnum se = presenter.getSort();
                if(se == SearchType.Sort.SortEnum.SIZE) {
                    se.changeIsUp();
                } else {
                    se = SearchType.Sort.SortEnum.SIZE;
                }
                presenter.changeSort(se);
                popupWindow.dismiss();
            }
        });
        radioGroup.findViewById(R.id.sort2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchType.Sort.SortEnum se = presenter.getSort();
                if(se == SearchType.Sort.SortEnum.TIME) {
                    se.changeIsUp();
                } else {
                    se = SearchType.Sort.SortEnum.TIME;
                }
                presenter.changeSort(se);
                popupWindow.dismiss();
            }
        });
        radioGroup.findViewById(R.id.sort3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchType.Sort.SortEnum se = presenter.getSort();
                if(se == SearchType.Sort.SortEnum.TITLE) {
                    se.changeIsUp();
                } else {
                    se = SearchType.Sort.SortEnum.TITLE;
                }
                presenter.changeSort(se);
                popupWindow.dismiss();
            }
        });
        sortButton.setChecked(true);
        // The popup is anchored under the clicked view, 2 px to the right and 5 px up.
        popupWindow.showAsDropDown(view, 2, -5);
    }

	@Override
    public synchronized void showProgress(boolean active) {
        Log.e("MainListActivity", "showProgress:" + active);
        if(active) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            // Ending progress also closes any pull-to-refresh header left open by onRefreshBegin.
            ptrFrame.refreshComplete();
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showData(MainPagePresenter.MainPageState mainFolder) {
        fileAdapter.setData(presenter.getPaths().get(), mainFolder.getPendingFiles());
        fileAdapter.notifyDataSetChanged();
        presenter.getPaths().get();
		String currentFolderPrivs = presenter.getCurrentFolderPrivs();
        boolean isLocal = presenter.getPaths().isLocal();
        presenter.getPaths();
        boolean isShareEntRoot =presenter.getPaths().isShareEntRoot();
        Log.e("MainListActivity", "isLocal:" +isLocal);
        boolean active = presenter.isSelectMode();
        // New-folder needs all of these: not in select mode, not local, not the share-enterprise
        // root, and create permission.
        newFolderButton.setVisibility(!active && !isLocal && !isShareEntRoot && PrivilegeUtils.canCreate(currentFolderPrivs)? View.VISIBLE : View.GONE);
        // Delete is always offered on local paths; on remote paths it depends on delete
        // permission. Copy, move and download appear only on remote paths, each behind its own
        // privilege check.
        deleteButton.setVisibility(isLocal || PrivilegeUtils.canDelete(currentFolderPrivs) ? View.VISIBLE : View.GONE);
        copyButton.setVisibility(!isLocal && PrivilegeUtils.canCopy(currentFolderPrivs) ? View.VISIBLE : View.GONE);
        moveButton.setVisibility(!isLocal && PrivilegeUtils.canAccessFlag4(currentFolderPrivs) ? View.VISIBLE : View.GONE);
        downloadButton.setVisibility(!isLocal && PrivilegeUtils.canDownload(currentFolderPrivs) ? View.VISIBLE : View.GONE);
        // Upload and share-to-phone appear only on local paths, which is where the selection holds
        // Download items (see the onClick cases).
        uploadFilesButton.setVisibility(isLocal ? View.VISIBLE : View.GONE);
        shareToPhoneButton.setVisibility(isLocal ?View.VISIBLE : View.GONE);
        shareEntButton.setVisibility(isShareEntRoot? View.VISIBLE : View.GONE);
        // The first tab is checked when the path is not local and the second when it is. The
        // upload button is disabled on local paths.
        localTabButton.setChecked(!isLocal);
        shareTabButton.setChecked(isLocal);
        uploadButton.setEnabled(!isLocal);

        if(active) {
            // In select mode the title shows the selected count formatted into choice_number, and
            // the title arrow is removed.
            int size = presenter.getSelectModel().getSelectedCount();
            updateTitleArrow(false);
            setTitle(String.format(getString(R.string.choice_number), size));

            // When every row is selected, the bar offers cancel-all; otherwise it offers
            // select-all. For example, with 5 rows, 5 selected shows cancel-all and 4 selected
            // shows select-all. An empty list with nothing selected also counts as all selected.
            if(size == fileAdapter.getItemCount()) {
                selectCancelButton.setVisibility(View.VISIBLE);
                allSelectButton.setVisibility(View.GONE);
            } else {
                selectCancelButton.setVisibility(View.GONE);
                allSelectButton.setVisibility(View.VISIBLE);
            }
            // title bar
            cancelButton.setVisibility(View.VISIBLE);
            selectModeButton.setChecked(true);

            // tool bar
            disAppearBottom(tabLayout);
            disAppearBottom(uploadButton);
            appearBottom(selectTabLayout);
            settingsButton.setVisibility(View.GONE);
        } else {
            // Outside select mode the title names the local folder, or the cloud type of the
            // remote folder.
            updateTitleArrow(true);
            setTitle(presenter.getPaths().isLocal()
                    ? SurUtil.getFileName2(presenter.getPaths().get()): SurUtil.getCloudTypeName(presenter.getPaths().getFolderType()));

            selectCancelButton.setVisibility(View.GONE);
            allSelectButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.INVISIBLE);
            selectModeButton.setChecked(false);

            appearBottom(tabLayout);
            appearBottom(uploadButton);
            disAppearBottom(selectTabLayout);
            settingsButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if(!presenter.onBack()){
            return;
        }
        super.onBackPressed();
    }

    /**
     * Stops badge updates: the presenter is told to stop, then both number disposables are
     * released.
     */
    private void unregisterReceivers() {

        presenter.unregisterReceiveNumberChange();
        RxUtils.disposeIfNeeded(numberSubscription);
        RxUtils.disposeIfNeeded(uploadNumberSubscription);
    }

    /**
     * Called from onPause whether or not registerStateReceiver ran, and again when switching to
     * the first tab.
     */
    private void unregisterStateReceiver() {
        presenter.unregisterReceiveState();
        RxUtils.disposeIfNeeded(stateSubscription);
    }


    /**
     * Subscribes to the two badge streams on the main thread, since both handlers touch views.
     */
    private void registerNumberReceivers() {

        numberSubscription = presenter
                .registerReceiveNumberChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Each emitted value is cast to Integer, so the stream must emit integers;
                        // a value of another type throws in the handler.
                        updateNumber((Integer) o);
                    }

                    private void updateNumber(Integer num) throws Exception {
                        shareTabButton.setNumber(num);
                    }
                });

        uploadNumberSubscription = presenter
                .registerReceiveUploadNumberChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Each value is treated as a Boolean that says whether to show the upload
                        // red dot.
                        updateUploadNumber((Boolean) o);
                    }

                    private void updateUploadNumber(Boolean ischange) throws Exception {
                        Log.e("MainListActivity", "ReceiveUploadNumberChange:" + ischange);
                        uploadButton.showRedCircle(ischange);
                    }
                });
    }

    /**
     * Follows download progress for rows in the current list and updates only the affected row
     * where it can. Errors are only logged.
     */
    private void registerStateReceiver() {
        stateSubscription = presenter.registerReceiveState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleDownloadState((DownloadRecord) o);
                    }

                    // Looks up the stored Download by the record's id and finds its row. Records
                    // with no visible row (index -1) are ignored.
                    private void handleDownloadState(DownloadRecord record) throws Exception {
                        DownloadState downloadState = record.getDownloadState();
                        Download download = ServiceLocator.getInstance().getFileStore().findDownload(record.get_id());
                        int position = fileAdapter.indexOf(download);
                        if(position != -1) {
                            int downloadFlag = downloadState.getDownloadFlag();
                            // Flag 9999 rebinds the single row. Flags 9998 and 9996 reload the
                            // whole folder with false. Any other flag refreshes the row's progress
                            // view and status view in place.
                            if(downloadFlag == 9999) {
                                fileAdapter.updateItem(position);
                            } else if(downloadFlag != 9998 && downloadFlag != 9996) {
                                presenter.refreshItem(MainListActivity.this, position, fileAdapter.getProgressView(position), download);
                                presenter.refreshItem(MainListActivity.this, position, fileAdapter.getStatusView(position), download);
                            } else {
                                Log.e("MainListActivity", "flag:" + downloadFlag);
                                presenter.refreshFolder(false);
                            }
                        }

                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        logError((Throwable) o);
                    }

                    private void logError(Throwable e) throws Exception {
                        Log.e("TAG", ".." + e.getMessage());
                    }
                });
    }

    // region Event

    @Subscribe(tag = 23, thread = EventThread.MAIN_THREAD)
    public void switchShareFolder(int position){
        Log.e("MainListActivity", "switchShareFolder:" + position);
        presenter.setFolderTab(position);
        presenter.setShareType(0);
    }

    /**
     * Tags 9, 10, 11 and 12 each open the file explorer for the given folder with a different
     * first argument: 0, 3, 5 and 1.
     */
    @Subscribe(tag = 9, thread = EventThread.MAIN_THREAD)
    public void showManagerView(FileInfo folder){
        Log.e("MainListActivity", "showManagerView:" + SurUtil.getFileName2(folder));
        presenter.goFileExplorer(0,folder);
    }

    @Subscribe(tag = 10, thread = EventThread.MAIN_THREAD)
    public void showPicView(FileInfo folder){
        Log.e("MainListActivity", "showPicView:" + SurUtil.getFileName2(folder));
        presenter.goFileExplorer(3,folder);
    }

    @Subscribe(tag = 11, thread = EventThread.MAIN_THREAD)
    public void showVideoView(FileInfo folder){
        Log.e("MainListActivity", "showVideoView:" + SurUtil.getFileName2(folder));
        presenter.goFileExplorer(5,folder);
    }

    @Subscribe(tag = 12, thread = EventThread.MAIN_THREAD)
    public void showFileView(FileInfo folder){
        Log.e("MainListActivity", "showFileView:" + SurUtil.getFileName2(folder));
        presenter.goFileExplorer(1,folder);
    }

    /**
     * Tag 14 opens the upload list; the folder is only logged.
     */
    @Subscribe(tag = 14, thread = EventThread.MAIN_THREAD)
    public void showUploadListView(FileInfo folder){
        Log.e("MainListActivity", "showUploadListView:" + SurUtil.getFileName2(folder));
        startActivity(new Intent(this, UploadActivity.class));
    }

    @Subscribe(tag = 13, thread = EventThread.MAIN_THREAD)
    public void showCamera(FileInfo folder){
        Log.e("MainListActivity", "showCamera:" + SurUtil.getFileName2(folder));
        openCamera();
    }

    // endregion

    // region Lifecycle

    @Override
    protected void onResume() {
        super.onResume();
        presenter.checkLocalFile();
        if(presenter.getPaths().isLocal()) {
            registerStateReceiver();
        }
        registerNumberReceivers();
        RxBus.getInstance().register(this);
        presenter.refreshFolder(true);
    }

    @Override
    protected void onPause() {
        // Undoes everything onResume set up, so streams and bus events are not delivered to a
        // paused activity.
        super.onPause();
        unregisterStateReceiver();
        unregisterReceivers();
        RxBus.getInstance().unRegister(this);
    }

    @Override
    protected void onDestroy() {
        // Ends the network monitoring started in onCreate, before the base teardown.
        networkMonitor.unregister(this);
        super.onDestroy();
    }

    // endregion

    // region Event

    @Subscribe(tag = 19, thread = EventThread.MAIN_THREAD)
    public void onAttributeClick(FileInfo item){
        Log.e("MainListActivity","onAttributeClick:" + SurUtil.getFileName2(item));
        showAttributePage(item);
    }

    @Subscribe(tag = 17, thread = EventThread.MAIN_THREAD)
    public void onMoveClick(FileInfo item){
        Log.e("MainListActivity", "onMoveClick:" + SurUtil.getFileName2(item));
        ArrayList<BaseFile> selectedFileInfo = new ArrayList<>();
        selectedFileInfo.add(item);
        goMove(presenter.getPaths().get(0), selectedFileInfo);
    }

    @Subscribe(tag = 18, thread = EventThread.MAIN_THREAD)
    public void onCopyClick(FileInfo item){
        Log.e("MainListActivity","onCopyClick:" + SurUtil.getFileName2(item));
        ArrayList<BaseFile> selectedFileInfo = new ArrayList<>();
        selectedFileInfo.add(item);
        goCopy(presenter.getPaths().get(0), selectedFileInfo);
    }

    @Subscribe(tag = 16, thread = EventThread.MAIN_THREAD)
    public void onRenameClick(FileInfo item){
        Log.e("MainListActivity","onRenameClick:" + SurUtil.getFileName2(item));
        showRenameDialog(item);
    }

    @Subscribe(tag = 20, thread = EventThread.MAIN_THREAD)
    public void onRecycleDialogOK(List<BaseFile> files) {
        Log.e("MainListActivity", "onRecycleDialogOK:" + files.size());
        presenter.deleteFiles(files)
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doOnComplete fires only if the delete stream completes; a delete that
                        // ends in an error gets no toast.
                        ToastUtil.showToast(getLifecycleProvider(), FormatUtils.getStringRes(R.string.delete_success));
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(disposable);
                    }

                    private void showLoading(Disposable c) {
                        /* show loading */
                        showProgress(true);
                    }
                })
                .subscribe(new Consumer<List<? extends BaseFile>>() {
                    @Override
                    public void accept(List<? extends BaseFile> deletedFiles) throws Exception {
                        onDeleted(deletedFiles);
                    }

                    private void onDeleted(List<? extends BaseFile> deletedFiles) throws Exception {
                        presenter.refreshFolder(true);
                        showProgress(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onDeleteError(throwable);
                    }

                    private void onDeleteError(Throwable th) throws Exception {
                        th.printStackTrace();
                        showErrorDialog(true, th);
                        presenter.refreshFolder(true);
                        showProgress(false);
                    }
                });
    }

    @Subscribe(tag = 21, thread = EventThread.MAIN_THREAD)
    public void onRenameDialogOK(FileInfo item, String newName) {
        Log.e("MainListActivity", "onRenameDialogOK:" + SurUtil.getFileName2(item) + "---" + newName);
        presenter.rename(item, newName).subscribe(new Consumer<FileInfo>() {
            @Override
            public void accept(FileInfo renamed) throws Exception {
                onRenamed(renamed);
            }

            private void onRenamed(FileInfo renamed) throws Exception {
                presenter.refreshFolder(true);
                renameDialog.dismiss();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onRenameError(throwable);
            }

            private void onRenameError(Throwable throwable) throws Exception {
                renameDialog.handleError(throwable);
            }
        });
    }

    @Subscribe(tag = 22, thread = EventThread.MAIN_THREAD)
    public void onNewFolderDialogOK(FileInfo parent, String folderName, int shareType) {
        Log.e("MainListActivity", "onNewFolderDialogOK:" + SurUtil.getFileName2(parent) + "---" + folderName);
        presenter.createFolder(parent, folderName, shareType).subscribe(new Consumer<FileInfo>() {
            @Override
            public void accept(FileInfo created) throws Exception {
                onCreated(created);
            }

            private void onCreated(FileInfo created) throws Exception {
                presenter.refreshFolder(true);
                newFolderDialog.dismiss();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onCreateError(throwable);
            }

            private void onCreateError(Throwable throwable) throws Exception {
                newFolderDialog.handleError(throwable);
            }
        });
    }

    @Subscribe(tag = 40, thread = EventThread.MAIN_THREAD)
    public void onNetworkAlertDialogOK(boolean isPermanent) {
        Log.e("MainListActivity", "onNetworkAlertDialogOK");
        presenter.goSettings(this);
    }

    @Subscribe(tag = 51, thread = EventThread.MAIN_THREAD)
    public void onCancelShareDialogOK(BaseFile file) {
        Log.e("MainListActivity", "onCancelShareDialogOK");
        presenter.cancelShare((ShareFileInfo) file);
    }

	// endregion

    // region OnClickListener

    @Override
    public void onClick(View view) {

        switch(view.getId()){
            case R.id.gl_button: {
                // Toggles select mode; showData then redraws the bars.
                if(presenter.isSelectMode()){
                    // 取消选择
                    presenter.swapSelectMode(false);
                } else {
                    presenter.swapSelectMode(true);
                }
                break;
            }
            case R.id.px_button: {
                showSortPopup(view);
                break;
            }
            case R.id.select_cancel_btn: {
                presenter.cancelSelectAll();
                break;
            }
            case R.id.all_select_btn: {
                // Selects every file the adapter currently holds.
                presenter.selectAll(fileAdapter.getFiles());
                break;
            }
            case R.id.cancel_btn:{
                // Cancel goes through onBackPressed so the presenter's onBack decides what leaving
                // select mode means.
                onBackPressed();
                break;
            }
            case R.id.search_button:{
                presenter.goSearchPage();
                break;
            }
            case R.id.button1: {
                // 选择我的文档 tab
                if(presenter.getPaths().isLocal()) {
                    presenter.setCurrentTab(0);
                    unregisterStateReceiver();
                }
                break;
            }
            case R.id.button3: {
                // 选择协同平台 tab
                if(!presenter.getPaths().isLocal()) {
                    presenter.setCurrentTab(4);
                    registerStateReceiver();
                }
                break;
            }
            case R.id.share_ent_button:{
                // Toggles the share type between 1 and 0, swaps the icon and reloads folder tab 2
                // in both cases.
                if(1 == presenter.getShareType()){
                    shareEntButton.setImageResource(R.drawable.share_ent_image);
                    presenter.setShareType(0);
                    presenter.setFolderTab(2);
                }else{
                    shareEntButton.setImageResource(R.drawable.ent_share_image);
                    presenter.setShareType(1);//企业共享
                    presenter.setFolderTab(2);
                }
                break;
            }
            case R.id.new_folder_btn:{
                // 新建文件夹
                showNewFolderDialog(presenter.getPaths().get());
                break;
            }
            case R.id.upload_btn: {
                // 上传按钮
                FileInfo paths = presenter.getPaths().get();
				paths.setFilePrivs(presenter.getCurrentFolderPrivs());
                showDialogFragment(UploadArgsBuilder.newInstance(paths));
                break;
            }
            case R.id.settings_btn:{
                presenter.goSettings(this);
                break;
            }
            case R.id.button_download:{
                if(presenter.getSelectModel().getSelectedCount() == 0) return;

                presenter.downloadFiles(presenter.getSelectModel().getSelectedList());
                break;
            }
            case R.id.button_move:{
                if(presenter.getSelectModel().getSelectedCount() == 0) return;

                goMove(presenter.getPaths().get(0), presenter.getSelectModel().getSelectedList());
                break;
            }
            case R.id.button_copy:{
                if(presenter.getSelectModel().getSelectedCount() == 0) return;

                goCopy(presenter.getPaths().get(0), presenter.getSelectModel().getSelectedList());
                break;
            }
            case R.id.button_delete:{
                if(presenter.getSelectModel().getSelectedCount() == 0) return;

                // The selected list goes into the recycle dialog, and select mode is left at once,
                // before the user confirms. The delete itself arrives later through tag 20.
                showDialogFragment(RecycleDialog.newInstance(presenter.getSelectModel().getSelectedList()));
                if(presenter.isSelectMode()){
                    presenter.swapSelectMode(false);
                }
                break;
            }
            case R.id.button_upload:{
                if(presenter.getSelectModel().getSelectedCount() == 0) return;

                // Every selected item must be a Download with flag 9998. If any item fails either
                // check, the method returns and nothing is uploaded, including items already
                // converted.
                ArrayList<DownloadRecord> records = new ArrayList<>();
                Iterator<BaseFile> iterator = presenter.getSelectModel().getSelectedList().iterator();

                BaseFile file;
                while(iterator.hasNext()) {
                    file = iterator.next();
                    if(!(file instanceof Download)) return;

                    Download download = (Download)file;
                    if(download.getDownloadFlag() != 9998) return;

                    records.add(ServiceLocator.getInstance().getFileStore().toRecord(download));
                }

                presenter.uploadFiles(records);
                break;
            }
            case R.id.button_share2:{
                if(presenter.getSelectModel().getSelectedCount() == 0) return;

                // The same all-or-nothing check as upload; each file is rebuilt from the
                // Download's save path and save name.
                List<File> localFiles = new ArrayList<>();
                Iterator<BaseFile> iterator = presenter.getSelectModel().getSelectedList().iterator();

                BaseFile file;
                while(iterator.hasNext()) {
                    file = iterator.next();
                    if(!(file instanceof Download)) return;

                    Download download = (Download)file;
                    if(download.getDownloadFlag() != 9998) return;

                    localFiles.add(new File(download.getSavePath(), download.getSaveName()));
                }

                presenter.bulkShare2Phone(localFiles);
                break;
            }
        }

    }

    // endregion

    private void openCamera(){
        presenter.goCamera();
    }

    /**
     * Shows an item's attribute page through the presenter's geAttributePage.
     */
    private void showAttributePage(FileInfo item){
        presenter.geAttributePage(item);
    }

    /**
     * Only the file list reaches the presenter's move page; targetFolder is not passed on.
     */
    private void goMove(FileInfo targetFolder, ArrayList<BaseFile> files) {
        presenter.goMovePage(files);
    }

    /**
     * As with goMove, only the files reach the copy page.
     */
    private void goCopy(FileInfo targetFolder, ArrayList<BaseFile> files) {
        presenter.goCopyPage(files);
    }

    /**
     * A fresh dialog is created each time and stored, replacing any earlier reference.
     */
    private void showRenameDialog(FileInfo item) {
        renameDialog = RenameDialog.newInstance(item);
        showDialogFragment(renameDialog);
    }

    private void showNewFolderDialog(FileInfo parent) {
        newFolderDialog = NewFolderDialog.newInstance(parent);
        showDialogFragment(newFolderDialog);
    }

    @Override
    public void onNetworkChanged(NetworkUtil.NETWORK_TYPE type) {
        if(type == NetworkUtil.NETWORK_TYPE.NONE) {
            messageHandler.sendEmptyMessage(1);
        } else {
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Made with the no-argument Handler constructor while the activity is built, so it is bound to
     * that thread's Looper. Banner changes are therefore posted there, whatever thread reports the
     * network change. Only message 1 shows the banner, and every other value hides it.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                networkTipLayout.setVisibility(View.VISIBLE);
            } else {
                networkTipLayout.setVisibility(View.GONE);
            }
        }
    };

}
