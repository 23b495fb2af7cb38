/*
 * Lets the user choose a destination folder for the files held in FileListHolder and confirm
 * moving them. The screen offers a pull-to-refresh folder list, a create-folder button and a
 * clickable title. The activity reads its starting folder, tab, source and user id from the intent
 * and builds a MovePagePresenterImp over them. It then forwards clicks, back presses and RxBus
 * events to that presenter. The presenter sends a MovePageState back through showData, which
 * redraws the list, folder name, title and buttons, and it toggles loading through showProgress.
 * RxBus delivery is active only between onResume and onPause.
 */
package business.surdoc;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import business.surdoc.dialog.NewFolderDialog;
import business.solroza.presenter3.MovePagePresenter;
import business.solroza.presenter3.MovePagePresenterImp;
import business.solroza.utils.FileListHolder;
import business.solroza.utils.PrivilegeUtils;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;
import business.surdoc.view.HistoryAdapter;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;
import com.obnotro.utils.FormatUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

@UseRxBus
public class MoveActivity extends BaseListActivity implements View.OnClickListener {
    protected  Button okButton;
    private Button createFolderButton;
    /**
     * Assigned in initPresenter and already read by initListView inside onCreate, so it must be
     * built before onCreate reaches initListView.
     */
    protected  MovePagePresenter presenter;
    private TextView currentFolderNameView;
    /**
     * Holds the dialog most recently opened by showCreateFolderDialog; the tag 22 handler
     * dismisses it or passes it the error.
     */
    protected NewFolderDialog createFolderDialog;

    private View progressBar;
    private PtrClassicFrameLayout ptrFrame;
    private HistoryAdapter folderAdapter;
    private boolean initialized = true;
    private TextView titleView;
    private Button rightButton;

    @Override
    protected TextView getTitleView() {
        return titleView;
    }

    @Override
    public void showData(Object data) {
        // The cast expects the presenter to pass only a MovePageState; any other object throws
        // ClassCastException here.
        MovePagePresenter.MovePageState state = (MovePagePresenter.MovePageState) data;
        updateView(state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move);
        progressBar = findViewById(R.id.progressBar);
        // Must follow setContentView so the views exist, and needs presenter already set because
        // the adapter is seeded from presenter.getPaths().
        initListView();
        okButton = (Button) findViewById(R.id.ok_button);
        createFolderButton = (Button) findViewById(R.id.create_folder);
        currentFolderNameView = (TextView) findViewById(R.id.current_folder_name);
        okButton.setOnClickListener(this);
        createFolderButton.setOnClickListener(this);
        initialized = true;
        setTitle(R.string.move);
    }

    @Override
    protected  void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means tag 22 and 23 events reach this
        // activity only while it is in the foreground.
        RxBus.getInstance().register(this);
        // The folder is reloaded on every resume, the first one included, so returning to the
        // screen always shows fresh contents.
        presenter.refreshFolder(true);
    }

    @Override
    protected  void onPause() {
        super.onPause();
        RxBus.getInstance().unRegister(this);
    }

    @Override
    protected void initPresenter() {
        Bundle bundle = getIntent().getExtras();
        // If the intent carries no extras, getExtras returns null and this line throws.
        FileInfo folder = (FileInfo) bundle.getSerializable("BUNDLE_FOLDER");
        // A missing tab extra falls back to 0.
        int folderTab = getIntent().getIntExtra("BUNDLE_FOLDER_TAB_TYPE", 0);
        Source source = (Source) bundle.getSerializable("BUNDLE_PARENT_SOURCE");
        String source1 = bundle.getString("BUNDLE_USER_ID");
        // The files to move come from the shared FileListHolder rather than the intent; onDestroy
        // empties it once the activity is finishing.
        ArrayList selectedFiles = (ArrayList) FileListHolder.getFiles();
        presenter = new MovePagePresenterImp(this, folder, folderTab, source, source1, selectedFiles);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy caused by a configuration change is not finishing, so the held list survives
        // for the recreated activity.
        if (isFinishing()) {
            FileListHolder.clear();
        }
    }

    private void initListView() {
        ptrFrame = (PtrClassicFrameLayout)findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);
        final RecyclerView listView = (RecyclerView)findViewById(R.id.main_list_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        // The adapter starts with the current path folder and an empty list; updateView fills it
        // with pending files.
        folderAdapter = new HistoryAdapter(this, presenter.getPaths().get(), new ArrayList<FileInfo>(), presenter);

        listView.setAdapter(folderAdapter);
        folderAdapter.attachRecyclerView(listView);

        //on ptr action
        ptrFrame.setVisibility(View.VISIBLE);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.refreshFolder(true);
            }
        });

        // The header must be pulled to 1.2 times its height before release triggers a refresh. It
        // stays visible until showProgress(false) calls refreshComplete, then closes over 1000 ms.
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
    }

    @Override
    public synchronized void showProgress(boolean visible) {
        Log.e("MoveActivity", "showProgress:" + visible);
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
            return;
        }
        ptrFrame.refreshComplete();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // A false result means the presenter consumed the press and the activity stays open.
        if (!presenter.onBack())
            return;
        super.onBackPressed();
    }

    @Override
    protected View createTitleBar() {
        View view = View.inflate(this, R.layout.path_title_bar, null);
        view.findViewById(R.id.actionbar_back_Btn).setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.title_tv);
        rightButton = (Button) view.findViewById(R.id.right_btn);
        rightButton.setVisibility(View.VISIBLE);
        // This Cancel button finishes the activity without moving anything.
        rightButton.setText(R.string.cancel);
        rightButton.setOnClickListener(this);
        initTitleArrow();
        return view;
    }

    protected void updateButtons(MovePagePresenter.MovePageState state) {
        String folderPrivs = presenter.getCurrentFolderPrivs();

        // Below the root, OK needs the flag4 privilege on the current folder and the logged-in
        // name must equal the creator of the folder at presenter.getPaths().get(). At the root,
        // flag4 alone decides. Example: flag4 granted, user a, creator b, so OK is disabled.
        if(presenter.getPaths().size() >= 2) {
            FileInfo parentFolder = presenter.getPaths().get();
            if (!PrivilegeUtils.canAccessFlag4(folderPrivs)) {
                // Inside this branch flag4 is absent, so the button is always disabled.
                okButton.setEnabled(PrivilegeUtils.canAccessFlag4(folderPrivs));
            } else {
                if (!ServiceLocator.getInstance().getViewState().getLoginResult().getName().equals(parentFolder.getFileCreator())) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(PrivilegeUtils.canAccessFlag4(folderPrivs));
                }
            }
        } else {
            okButton.setEnabled(PrivilegeUtils.canAccessFlag4(folderPrivs));
        }
        // The label counts the selected files, e.g. three selected files fill the move_num string
        // with 3.
        okButton.setText(FormatUtils.getFormattedString(R.string.move_num, new Object[]{state.getSelectedFiles().size()}));
    }

    public void updateView(MovePagePresenter.MovePageState state) {
        // Each state update rebuilds every control from the current path and
        // getCurrentFolderPrivs, so no earlier state carries over.
        folderAdapter.setData(presenter.getPaths().get(), state.getPendingFiles());
        folderAdapter.notifyDataSetChanged();
        presenter.getPaths().get();
        String folderPrivs = presenter.getCurrentFolderPrivs();
        createFolderButton.setEnabled(PrivilegeUtils.canCreate(folderPrivs));
        // Without create privilege the button is both disabled and hidden.
        createFolderButton.setVisibility(PrivilegeUtils.canCreate(folderPrivs) ? View.VISIBLE : View.GONE);
        currentFolderNameView.setText(SurUtil.getFileName2(presenter.getPaths().get()));
        setTitle(SurUtil.getCloudTypeName(presenter.getPaths().getFolderType()));
        updateButtons(state);
    }

    protected void initTitleArrow() {
        Drawable down = getResources().getDrawable(R.drawable.spinner_down);
        // setCompoundDrawables uses the drawable's own bounds, so without setBounds the arrow
        // would have zero size.
        down.setBounds(0, 0, down.getIntrinsicWidth(), down.getIntrinsicHeight());
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a different folder tab from the title is left entirely to the
                // presenter.
                presenter.titleClick();
            }
        };
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setCompoundDrawables(null, null, down, null);
        titleView.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_folder:
                // New folders are created inside the folder currently shown.
                showCreateFolderDialog(presenter.getPaths().get());
                break;
            case R.id.actionbar_back_Btn:
                onBackPressed();
                break;
            case R.id.right_btn:
                finish();
                break;
            case R.id.ok_button:
                confirmMove();
                break;
            default:
                break;
        }
    }

    protected  void confirmMove() {
        presenter.doOk();
    }

    /**
     * Tag 23 events carry a folder tab index and are handled on the main thread while the activity
     * is registered.
     */
    @Subscribe(tag = 23, thread = EventThread.MAIN_THREAD)
    public void switchShareFolder(int folderTab){
        Log.e("MoveActivity", "switchShareFolder:" + folderTab);
        presenter.setFolderTab(folderTab);
    }

    @Subscribe(tag = 22, thread = EventThread.MAIN_THREAD)
    public void onNewFolderDialogOK(FileInfo parent, String folder, int folderTab){
        Log.e("MoveActivity", "onNewFolderDialogOK:" + SurUtil.getFileName2(parent)
                + "---" + folder);
        // On success the list is reloaded and the dialog closed. On failure the dialog stays open
        // and shows the error through handleError.
        presenter.createFolder(parent, folder, folderTab).subscribe(new Consumer<FileInfo>() {
            @Override
            public void accept(FileInfo created) throws Exception {
                presenter.refreshFolder(true);
                createFolderDialog.dismiss();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) throws Exception {
                createFolderDialog.handleError(error);
            }
        });
    }

    private void showCreateFolderDialog(FileInfo parent) {
        // Each click builds a new dialog and replaces the previous reference, so the tag 22
        // handler always acts on the latest one.
        createFolderDialog = NewFolderDialog.newInstance(parent);
        showDialogFragment(createFolderDialog);
    }
 }
