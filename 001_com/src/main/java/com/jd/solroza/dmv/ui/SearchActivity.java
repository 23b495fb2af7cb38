/*
 * Runs a file and folder search over one of five storage views, chosen by the STATE extra, either
 * inside the starting folder or across the whole view. Each change to the query text, range, type
 * or sort ends in update(), which picks arguments for SearchArrayAdapter.update from currentPath,
 * currentState and currentType and passes the shared searchFilter, sort and type objects. Three
 * popups (range, type, sort) are built on first use, and opening one closes the other two through
 * dismissSpinner. Tapping a file previews it or opens its downloaded copy through DMVController;
 * tapping a folder hands it back to the caller with setResult and finishes.
 */
package com.jd.solroza.dmv.ui;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import business.solroza.R;
import business.solroza.dmv.dao.Sort;
import business.solroza.search.SearchType;

import com.actionbarsherlock.app.ActionBar;
import com.jd.download.DownloadFile;
import com.jd.solroza.BaseActivity;
import com.jd.solroza.dmv.DMVController;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.services.ServiceContainer;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    
    /**
     * Dialog id handled in onCreateDialog; mHandler requests it when a message arrives with arg1
     * of 1008.
     */
    protected static final int DIALOG_OPENFILE_ERROR = 10001;
    /**
     * Intent extra keys read in onCreate: STATE selects the storage view, PATH says whether search
     * starts at the root or in a child folder, CURRENT_DIR carries that folder's ID.
     */
    public static final String STATE = "STATE";
    public static final String PATH = "PATH";
    public static final String CURRENT_DIR = "CURRENT_DIR";
    /**
     * Accepted STATE values; each one picks a range label in onCreate and a branch in update() and
     * in the range popup.
     */
    public static final int STATE_TYPE_SHARE_CLOUD = 2001;
    public static final int STATE_TYPE_MY_CLOUD = 2002;
    public static final int STATE_TYPE_LOCAL_CLOUD = 2003;
    public static final int STATE_TYPE_RECEIVE_SHARE = 2004;
    public static final int STATE_TYPE_MY_SHARE = 2005;
    /**
     * Accepted PATH values; with ROOT_DIR the range selector is hidden and update() always
     * searches the whole view.
     */
    public static final int ROOT_DIR = 3001;
    public static final int CHILD_DIR = 3002;
    // search range: current folder or the whole disk of the given kind
    private static final int MODE_TYPE_CURRENT = 1000;
    /**
     * Set when the user switches away from the current folder. update() only tests whether
     * currentType equals MODE_TYPE_CURRENT, so which of these is set does not change the query.
     */
    private static final int MODE_TYPE_SHARE = 1001;
    private static final int MODE_TYPE_LOCAL = 1002;
    private static final int MODE_TYPE_MY_CLOUD = 1003;
    private static final int MODE_TYPE_RECEIVE_SHARE = 1004;
    private static final int MODE_TYPE_MY_SHARE = 1005;
    private static final String TAG = "SearchActivity";
    /**
     * PATH extra; 0 when absent, which sends update() down the whole-view branch.
     */
    private int currentPath;
    /**
     * STATE extra; 0 when absent, in which case no branch in update() matches and no search runs.
     */
    private int currentState;
    private EditText searchEdit;
    private TextView spinnerCurrentTv;
    private ListView resultList;
    private CheckBox sortCb;
    private CheckBox typeCb;
    private PopupWindow spinnerDrop;
    private PopupWindow spinnerSortDrop;
    private PopupWindow spinnerTypeDrop;
    private LinearLayout searchSpinnerLayout;
    private RelativeLayout searchLayout;
    /**
     * Trimmed, escaped query text; null until the first text change.
     */
    private String searchFilter;
    /**
     * Label of the range not currently selected; the range popup swaps it with spinnerCurrentTv on
     * each toggle.
     */
    private String spinnerItemTxt;
    private TextView spinnerItemTv;
    private SearchArrayAdapter adapter;
    private LinearLayout typeSortLayout;
    private DMVController dmvController;
    private String currentFolderID;
    /**
     * Starts at current-folder mode; flipped by the range popup.
     */
    private int currentType = MODE_TYPE_CURRENT;
    /**
     * These two objects are mutated in place by setSpinnerItem, and update() passes the same
     * instances to the adapter each time.
     */
    private Sort sort = new Sort();
    private SearchType type = new SearchType(this);
    private InputMethodManager imm;
    private List<String> path = new ArrayList<String>();
    
    /**
     * Receives results posted by openFileFromLocal; arg1 of 1008 shows the open-file error dialog
     * with the message's data bundle as its args.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
            case 1008:
                showDialog(DIALOG_OPENFILE_ERROR, msg.getData());
                break;
            default:
                break;
            }
        }
    };

    /**
     * Builds and shows the dialog directly; both buttons end by calling update() so the result
     * list is refreshed after the choice.
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id, final Bundle args) {
        switch (id) {
        case DIALOG_OPENFILE_ERROR:
            MyAlertDialog alertDialog = new MyAlertDialog(SearchActivity.this);
            alertDialog.setTitle(getString(R.string.default_error_name));
            alertDialog.setMessage(getString(R.string.b2_0_error_open_download_file_not_exist));
            alertDialog.setOkButton(getString(R.string.b2_0_redownload), new MyAlertDialog.OnOkClickListener() {

                @Override
                public void onClick() {

                    // The args bundle is the handler message's data and must hold a DownloadFile
                    // under this key; the retry goes to the download controller.
                    DownloadFile downloadFile = (DownloadFile) args.getSerializable("BUNDLE_DATA_ERROR_TITLE");
                    ServiceContainer.getInstance().getDownloadController().retryDownload(downloadFile);
                    SearchActivity.this.update();

                }

            });

            alertDialog.setCancelButton(getString(android.R.string.cancel), new MyAlertDialog.OnCancleClickListener() {

                @Override
                public void onClick() {
                    SearchActivity.this.update();

                }

            });
            alertDialog.show();
            break;
        default:
            break;
        }
        return null;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme field is assigned before super.onCreate so it is already set when the base
        // onCreate runs.
        HOLOTHEME = R.style.b2_0_style_Translucent;
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.b2_0_activity_search);
        // Views are bound before the extras are read; no search runs here, so the list stays empty
        // until text is typed.
        initView();
        Intent intent = getIntent();

        currentState = intent.getIntExtra(STATE, 0);
        currentPath = intent.getIntExtra(PATH, 0);
        currentFolderID = intent.getStringExtra(CURRENT_DIR);
        Log.d(TAG, "currentFolderID root" + currentFolderID);
        // The starting folder is recorded as the first entry of path.
        path.add(currentFolderID);
        // A PATH value other than these two leaves the range selector as inflated.
        if (currentPath == ROOT_DIR) {
            searchSpinnerLayout.setVisibility(View.GONE);
        } else if (currentPath == CHILD_DIR) {
            searchSpinnerLayout.setVisibility(View.VISIBLE);
        }
        // The whole-view label for this STATE, offered in the range popup while current-folder
        // mode is active.
        if (currentState == STATE_TYPE_SHARE_CLOUD) {
            spinnerItemTxt = getString(R.string.b2_0_search_range_ourcloud);
        } else if (currentState == STATE_TYPE_MY_CLOUD) {
            spinnerItemTxt = getString(R.string.b2_0_search_range_mycloud);
        } else if (currentState == STATE_TYPE_LOCAL_CLOUD) {
            spinnerItemTxt = getString(R.string.b2_0_search_range_local);
        } else if (currentState == STATE_TYPE_RECEIVE_SHARE) {
            spinnerItemTxt = getString(R.string.b2_0_search_range_receive_share);
        } else if (currentState == STATE_TYPE_MY_SHARE) {
            spinnerItemTxt = getString(R.string.b2_0_search_range_my_share);
        }
        dmvController = ServiceContainer.getInstance().getDMVController(getApplicationContext());
    }

    public void initView() {
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        searchSpinnerLayout = (LinearLayout) findViewById(R.id.search_spinner);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        spinnerCurrentTv = (TextView) findViewById(R.id.search_spinner_current_tv);
        typeSortLayout = (LinearLayout) findViewById(R.id.search_type_sort_layout);
        sortCb = (CheckBox) findViewById(R.id.search_sort_cb);
        typeCb = (CheckBox) findViewById(R.id.search_type_cb);
        resultList = (ListView) findViewById(R.id.search_result_list);
        imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        
        // Clicks on these views are dispatched by id in switchClick.
        searchSpinnerLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        searchSpinnerLayout.setOnClickListener(this);
        sortCb.setOnClickListener(this);
        typeCb.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit closes whichever popup is open.
                dismissSpinner(spinnerDrop, spinnerSortDrop, spinnerTypeDrop);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Special characters are prefixed with a backslash before the text becomes the
                // filter; the checks form an else-if chain in the order _ % [ ] ( ) &, so "a_b"
                // becomes "a\_b".
                searchFilter = s.toString().trim();
                if (searchFilter.contains("_")) {
                    searchFilter = searchFilter.replace("_", "\\_");
                } else if (searchFilter.contains("%")) {
                    searchFilter = searchFilter.replace("%", "\\%");
                } else if (searchFilter.contains("[")) {
                    searchFilter = searchFilter.replace("[", "\\[");
                } else if (searchFilter.contains("]")) {
                    searchFilter = searchFilter.replace("]", "\\]");
                } else if (searchFilter.contains("(")) {
                    searchFilter = searchFilter.replace("(", "\\(");
                } else if (searchFilter.contains(")")) {
                    searchFilter = searchFilter.replace(")", "\\)");
                } else if (searchFilter.contains("&")) {
                    searchFilter = searchFilter.replace("&", "\\&");
                }
                // Uses the raw text, not the trimmed filter; INVISIBLE keeps the row's space so
                // the list does not jump.
                if (searchEdit.getText().toString().equals("")) {
                    typeSortLayout.setVisibility(View.INVISIBLE);
                } else {
                    typeSortLayout.setVisibility(View.VISIBLE);
                }
                // Every text change reruns the search, including when the text is cleared.
                update();
            }
        });
        searchEdit.requestFocus();
        adapter = new SearchArrayAdapter(this);
        // Returning false lets the list still scroll and deliver item clicks after popups are
        // closed.
        resultList.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismissSpinner(spinnerDrop, spinnerSortDrop, spinnerTypeDrop);
                    // The keyboard is hidden only when the query is empty, so typing is not
                    // interrupted while results are browsed.
                    if (!(searchEdit.isFocused() && searchLayout.isFocused())) {
                        if (searchEdit.getText().toString().equals("")) {
                            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                        }
                    }
                }
                return false;
            }
        });
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(this);
    }

    /*
     * (non-Javadoc)
     * @see com.jd.solroza.BaseActivity#initActionBar()
     */
    @Override
    protected void initActionBar() {
        // Replaces the standard bar with a custom view showing the search title and a cancel
        // button that finishes the activity.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.show();
        View titleView = android.view.View.inflate(this, R.layout.b2_0_acitonbar_title, null);
        ((TextView) titleView.findViewById(R.id.actionbar_title_text)).setVisibility(View.VISIBLE);
        ((TextView) titleView.findViewById(R.id.actionbar_title_text)).setText(getText(R.string.b2_0_search_title));

        Button cancelBtn = (Button) titleView.findViewById(R.id.actionbar_right_btn);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setText(getText(R.string.b2_0_search_title_cancel));
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });
        ab.setCustomView(titleView);
    }

    /**
     * Wires one popup option: a tap closes the popup, stores enumValue into the shared SearchType
     * or Sort, shows the option's label on the checkbox, unchecks it and reruns update().
     * typeOrSort must be a SearchType or Sort and enumValue the matching enum, or the casts throw.
     */
    private void setSpinnerItem(View view, int id, final int stringRes, final PopupWindow spinner, final CheckBox cb,
            final Object typeOrSort, final Object enumValue) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.dismiss();
                if (typeOrSort instanceof SearchType) {
                    ((SearchType) typeOrSort).setTypeEnum((SearchType.TypeEnum) enumValue);
                } else {
                    ((Sort) typeOrSort).setType((Sort.SortType) enumValue);
                }
                cb.setText(stringRes);
                cb.setChecked(false);
                update();
            }
        });
    }

    /**
     * Skips null and hidden popups. Unchecking the matching checkbox keeps it in step with its
     * popup, since switchClick reads isChecked to decide show or hide; the range popup has no
     * checkbox.
     */
    public void dismissSpinner(PopupWindow... popupWindows) {
        for (PopupWindow popupWindow : popupWindows) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                if (popupWindow == spinnerSortDrop) {
                    sortCb.setChecked(false);
                }
                if (popupWindow == spinnerTypeDrop) {
                    typeCb.setChecked(false);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached for touches no child view consumed; same keyboard rule as the list's touch
        // listener.
        if (!(searchEdit.isFocused() && searchLayout.isFocused())) {
            if (searchEdit.getText().toString().equals("")) {
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        }
        dismissSpinner(spinnerDrop, spinnerSortDrop, spinnerTypeDrop);
        return super.onTouchEvent(event);
    }

    /**
     * Picks the adapter call from currentPath, currentState and currentType. A null folder ID is
     * passed for whole-view search; for example CHILD_DIR, STATE_TYPE_MY_CLOUD and current-folder
     * mode call update(currentFolderID, 0, ...), and after toggling the range the same call gets
     * null. The last argument is 2 for received shares, 1 for my shares and 0 otherwise.
     */
    public void update() {
        
        if (currentPath == CHILD_DIR) {
            if (currentState == STATE_TYPE_SHARE_CLOUD) {
                if (currentType == MODE_TYPE_CURRENT) {
                    adapter.update(currentFolderID, 1, searchFilter, sort, type, 0);
                    Log.d(TAG, "当前共享文件");
                } else {
                    adapter.update(null, 1, searchFilter, sort, type, 0);
                    Log.d(TAG, "当前全盘共享文件");
                }
            } else if (currentState == STATE_TYPE_MY_CLOUD) {
                if (currentType == MODE_TYPE_CURRENT) {
                    adapter.update(currentFolderID, 0, searchFilter, sort, type, 0);
                    Log.d(TAG, "当前我的网盘文件");
                } else {
                    adapter.update(null, 0, searchFilter, sort, type, 0);
                    Log.d(TAG, "当前全盘我的网盘文件");
                }
            } else if (currentState == STATE_TYPE_LOCAL_CLOUD) {
                // The local view uses the adapter overload taking an int first and the folder ID
                // second.
                if (currentType == MODE_TYPE_CURRENT) {
                    adapter.update(0, currentFolderID, searchFilter, sort, type, 0);
                    Log.d(TAG, "当前本地网盘文件");
                } else {
                    adapter.update(0, null, searchFilter, sort, type, 0);
                    Log.d(TAG, "当前全盘本地网盘文件");
                }
            } else if (currentState == STATE_TYPE_RECEIVE_SHARE) {
                if (currentType == MODE_TYPE_CURRENT) {
                    adapter.update(currentFolderID, 0, searchFilter, sort, type, 2);
                    Log.d(TAG, "全收到的分享文件");
                } else {
                    adapter.update(null, 0, searchFilter, sort, type, 2);
                    Log.d(TAG, "当前全收到的分享文件");
                }
            } else if (currentState == STATE_TYPE_MY_SHARE) {
                if (currentType == MODE_TYPE_CURRENT) {
                    adapter.update(currentFolderID, 0, searchFilter, sort, type, 1);
                    Log.d(TAG, "全我的分享文件");
                } else {
                    adapter.update(null, 0, searchFilter, sort, type, 1);
                    Log.d(TAG, "当前全我的分享文件");
                }
            }
        } else {
            // Outside CHILD_DIR, currentType is ignored and every call passes a null folder ID.
            // The local view passes 1 here where the child-folder branch passes 0.
            if (currentState == STATE_TYPE_SHARE_CLOUD) {
                adapter.update(null, 1, searchFilter, sort, type, 0);
                Log.d(TAG, "全盘共享文件");
            } else if (currentState == STATE_TYPE_MY_CLOUD) {
                adapter.update(null, 0, searchFilter, sort, type, 0);
                Log.d(TAG, "全盘我的网盘文件");
            } else if (currentState == STATE_TYPE_LOCAL_CLOUD) {
                adapter.update(1, null, searchFilter, sort, type, 0);
                Log.d(TAG, "全盘本地网盘文件");
            } else if (currentState == STATE_TYPE_RECEIVE_SHARE) {
                adapter.update(null, 0, searchFilter, sort, type, 2);
                Log.d(TAG, "全盘收到的分享文件");
            } else if (currentState == STATE_TYPE_MY_SHARE) {
                adapter.update(null, 0, searchFilter, sort, type, 1);
                Log.d(TAG, "全盘我的分享文件");
            }
        }
        
    }

    /**
     * Items are either FileInfo or FolderInfo; anything else is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof FileInfo) {
            FileInfo fileInfo = (FileInfo) obj;
            // A file with no downloaded copy opens in the preview screen; otherwise the local copy
            // is opened and failures come back through mHandler.
            if (fileInfo.getDownloadFile() == null) {
                filePreview(fileInfo);
            } else {
                DownloadFile downloadFile = fileInfo.getDownloadFile();
                dmvController.openFileFromLocal(mHandler, downloadFile, false);
            }
        }
        if (obj instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) obj;
            if (folderInfo.getDownloadFolder() == null) {
                // Result code 888 returns a folder and 889 a folder with a downloaded counterpart,
                // so the caller can tell them apart.
                setResult(888, new Intent().putExtra("folder", folderInfo));
            } else {
                setResult(889, new Intent().putExtra("downloadFolder", folderInfo));
            }
            finish();
        }
    }

    /**
     * The FileInfo goes to PreviewActivity under the BUNDLE_FILEINFO extra.
     */
    protected void filePreview(FileInfo fileInfo) {
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("BUNDLE_FILEINFO", fileInfo);
        startActivity(intent);
    }

    /**
     * Dispatches clicks by view id; each case first closes the popups other than its own.
     */
    @Override
    protected void switchClick(View v) {
        switch (v.getId()) {
        case R.id.search_layout:
            dismissSpinner(spinnerDrop, spinnerSortDrop, spinnerTypeDrop);
            imm.showSoftInput(searchEdit, 0);
            break;
        case R.id.search_spinner:
            dismissSpinner(spinnerSortDrop, spinnerTypeDrop);
            // Built on first click, sized to match the range layout; later clicks toggle the same
            // popup.
            if (spinnerDrop == null) {
                View view = View.inflate(this, R.layout.b2_0_search_spinner_item, null);
                spinnerDrop = new PopupWindow(view, searchSpinnerLayout.getWidth(), searchSpinnerLayout.getHeight());
                spinnerItemTv = (TextView) view.findViewById(R.id.spinner_item);
                spinnerItemTv.setText(spinnerItemTxt);
                spinnerItemTv.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Swaps the labels, so the popup always offers the range not in use. From
                        // current-folder mode it moves to the whole-view mode for currentState;
                        // from any whole-view mode it returns to current-folder mode, then reruns
                        // the search.
                        String temp;
                        if (currentType == MODE_TYPE_CURRENT) {
                            temp = spinnerItemTv.getText().toString();
                            spinnerItemTv.setText(spinnerCurrentTv.getText());
                            spinnerCurrentTv.setText(temp);
                            if (currentState == STATE_TYPE_LOCAL_CLOUD) {
                                currentType = MODE_TYPE_LOCAL;
                            } else if (currentState == STATE_TYPE_SHARE_CLOUD) {
                                currentType = MODE_TYPE_SHARE;
                            } else if (currentState == STATE_TYPE_MY_CLOUD) {
                                currentType = MODE_TYPE_MY_CLOUD;
                            } else if (currentState == STATE_TYPE_RECEIVE_SHARE) {
                                currentType = MODE_TYPE_RECEIVE_SHARE;
                            } else if (currentState == STATE_TYPE_MY_SHARE) {
                                currentType = MODE_TYPE_MY_SHARE;
                            }
                            spinnerDrop.dismiss();
                        } else if (currentType == MODE_TYPE_SHARE || currentType == MODE_TYPE_MY_CLOUD
                                || currentType == MODE_TYPE_RECEIVE_SHARE || currentType == MODE_TYPE_MY_SHARE
                                || currentType == MODE_TYPE_LOCAL) {
                            temp = spinnerItemTv.getText().toString();
                            spinnerItemTv.setText(spinnerCurrentTv.getText());
                            spinnerCurrentTv.setText(temp);
                            currentType = MODE_TYPE_CURRENT;
                            spinnerDrop.dismiss();
                        }
                        update();
                    }
                });
                // Lets a touch outside the popup close it.
                spinnerDrop.setOutsideTouchable(true);
                spinnerDrop.showAsDropDown(searchSpinnerLayout);
            } else {
                if (!spinnerDrop.isShowing()) {
                    spinnerDrop.showAsDropDown(searchSpinnerLayout);
                } else {
                    spinnerDrop.dismiss();
                }
            }
            break;
        case R.id.search_edit:
            dismissSpinner(spinnerDrop, spinnerSortDrop, spinnerTypeDrop);
            break;
        case R.id.search_type_cb:
            dismissSpinner(spinnerDrop, spinnerSortDrop);
            if (spinnerTypeDrop == null) {
                // Popup is half the screen width and as tall as its options; built once and
                // reused.
                spinnerTypeDrop = new PopupWindow(getWindowManager().getDefaultDisplay().getWidth() / 2,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                View view = View.inflate(this, R.layout.b2_0_spinner_type, null);
                setSpinnerItem(view, R.id.type_all, R.string.b2_0_search_type_all, spinnerTypeDrop, typeCb, type,
                        SearchType.TypeEnum.ALL);
                setSpinnerItem(view, R.id.type_folder, R.string.b2_0_search_type_folder, spinnerTypeDrop, typeCb, type,
                        SearchType.TypeEnum.FOLDER);
                setSpinnerItem(view, R.id.type_doc, R.string.b2_0_search_type_doc, spinnerTypeDrop, typeCb, type,
                        SearchType.TypeEnum.DOCUMENT);
                setSpinnerItem(view, R.id.type_pic, R.string.b2_0_search_type_pic, spinnerTypeDrop, typeCb, type,
                        SearchType.TypeEnum.PICTURE);
                setSpinnerItem(view, R.id.type_video, R.string.b2_0_search_type_video, spinnerTypeDrop, typeCb, type,
                        SearchType.TypeEnum.VIDEO);
                spinnerTypeDrop.setContentView(view);
                spinnerTypeDrop.setOutsideTouchable(true);
            }
            // The checkbox has already toggled when its click reaches here, so checked means show
            // the popup and unchecked means hide it.
            if (typeCb.isChecked()) {
                spinnerTypeDrop.showAsDropDown(typeCb);
                typeCb.setChecked(true);
            } else {
                spinnerTypeDrop.dismiss();
                typeCb.setChecked(false);
            }
            break;
        case R.id.search_sort_cb:
            dismissSpinner(spinnerDrop, spinnerTypeDrop);
            if (spinnerSortDrop == null) {
                spinnerSortDrop = new PopupWindow(getWindowManager().getDefaultDisplay().getWidth() / 2,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                View view = View.inflate(this, R.layout.b2_0_spinner_sort, null);
                // Built once, so the time option is fixed by currentState at first open: download
                // time for the local view, modification time for the others.
                if (currentState == STATE_TYPE_LOCAL_CLOUD) {
                    setSpinnerItem(view, R.id.sort_time, R.string.b2_0_search_sort_by_time, spinnerSortDrop, sortCb,
                            sort, Sort.SortType.DOWNLOAD_TIME);
                } else {
                    setSpinnerItem(view, R.id.sort_time, R.string.b2_0_search_sort_by_time, spinnerSortDrop, sortCb,
                            sort, Sort.SortType.MODIFY_TIME);
                }
                setSpinnerItem(view, R.id.sort_size, R.string.b2_0_search_sort_by_size, spinnerSortDrop, sortCb, sort,
                        Sort.SortType.SIZE);
                setSpinnerItem(view, R.id.sort_name, R.string.b2_0_search_sort_by_name, spinnerSortDrop, sortCb, sort,
                        Sort.SortType.TITLE);
                spinnerSortDrop.setContentView(view);
                spinnerSortDrop.setOutsideTouchable(true);
            }
            if (sortCb.isChecked()) {
                spinnerSortDrop.showAsDropDown(sortCb);
                sortCb.setChecked(true);
            } else {
                spinnerSortDrop.dismiss();
                sortCb.setChecked(false);
            }
            break;
        }
    }

}
