/*
 * Upload manager screen with two pager pages, each an UploadListFragment kept in step with a radio
 * group: page 0 holds uploads in progress and page 1 holds finished ones. The
 * UploadFilePresenterImp reloads the list on tab changes, on resume and on certain record states.
 * It answers through showData, which fills only the fragment of the current page. While resumed,
 * the screen listens to two presenter streams, an Integer count and per-record state, and to bus
 * events tagged 27, 28, 30, 31 and 40; onPause drops all of them.
 */
package business.surdoc;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import business.solroza.dialog.AlertDialog;
import business.surdoc.dialog.UploadListFragment;
import business.solroza.presenter3.UploadFilePresenter;
import business.solroza.presenter3.UploadFilePresenterImp;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;

import com.obnotro.upload.bean.UploadRecord;
import com.obnotro.upload.bean.UploadState;
import com.obnotro.utils.Logger2;
import com.obnotro.utils.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

@UseRxBus
public class UploadActivity extends BaseListActivity<UploadFilePresenter.UploadState> implements View.OnClickListener {
    private UploadFilePresenter presenter;
    private TahrPagerAdapter tabAdapter;
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private UploadListFragment uploadingFragment;
    private UploadListFragment uploadedFragment;
    private View progressView;

    private View bottomBar;
    private Button cancelAllButton;
    private Button stateButton;
    private TextView titleView;
    private Button rightButton;


    private Disposable stateSubscription;
    private Disposable countSubscription;
    /**
     * Set from the count stream: true when the count is 0, which makes the state button call
     * startAll; any other count makes it call stopAll.
     */
    private boolean allUploading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        progressView = findViewById(R.id.progressBar);
        tabGroup = (RadioGroup) findViewById(R.id.upload_radio_group);
        // Field initializers run at construction, so tabCheckListener and pageChangeListener are
        // already set here even though they are declared further down.
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        // Uses the framework FragmentManager because the adapter is the v13 FragmentPagerAdapter
        // working on android.app.Fragment.
        tabAdapter = new TahrPagerAdapter(getFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        cancelAllButton = (Button) findViewById(R.id.cancel_all_btn);
        cancelAllButton.setOnClickListener(this);
        stateButton = (Button) findViewById(R.id.state_change_btn);
        stateButton.setOnClickListener(this);
        bottomBar = findViewById(R.id.manage_bottom_bar);
    }

    @Override
    protected void initPresenter() {
        presenter =new UploadFilePresenterImp(this);
    }

    /**
     * Page 0 maps to uploadingFragment and every other page to uploadedFragment. Either may still
     * be null before the pager creates it, so callers check for null.
     */
    private UploadListFragment getCurrentFragment(){
        if(getCurrentPosition()==0){
            return uploadingFragment;
        }
        return uploadedFragment;
    }
    private int getCurrentPosition(){
        return viewPager.getCurrentItem();
    }
    /**
     * Radio checks and page changes drive each other: a tab check moves the pager, and a page
     * change checks the matching button, so taps and swipes end in the same state.
     */
    private RadioGroup.OnCheckedChangeListener tabCheckListener=new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(checkedId == R.id.uploading_rb){
                viewPager.setCurrentItem(0);
            }else{
                viewPager.setCurrentItem(1);
            }
            // The presenter's tab index is the reverse of the page index: page 0 sets tab 1 and
            // page 1 sets tab 0. onPageSelected uses the same mapping.
            presenter.setCurrentTab(viewPager.getCurrentItem()==0?1:0);
            presenter.getUploadList();
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override
        public void onPageSelected(int position) {
            RadioButton tabButton = (RadioButton) findViewById(position == 0 ? R.id.uploading_rb : R.id.uploaded_rb);
            tabButton.setChecked(true);
            // Clear-uploaded is offered only on page 1. rightButton already exists because
            // createTitleBar ran inside BaseActivity.onCreate.
            rightButton.setVisibility(position == 1 ? View.VISIBLE:View.INVISIBLE);
            presenter.setCurrentTab(position==0?1:0);
            presenter.getUploadList();
        }
        @Override
        public void onPageScrollStateChanged(int state) {}
    };
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Also a bus subscriber on tag 27, so other components can toggle the spinner while this
     * screen is registered.
     */
    @Subscribe(tag = 27,thread = EventThread.MAIN_THREAD)
    @Override
    public void showProgress(boolean show) {
        Log.e("UploadActivity", "showProgress:" + show);
        if (show) {
            this.progressView.setVisibility(View.VISIBLE);
        } else {
            this.progressView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RxBus.getInstance().register(this);

        // Subscriptions are created again on each resume and disposed in onPause, so listeners do
        // not pile up across resumes.
        registerReceivers();

        // Reloads on each resume so the list reflects changes made while the screen was paused.
        presenter.getUploadList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RxBus.getInstance().unRegister(this);

        unregisterReceivers();
    }

    @Override
    protected TextView getTitleView() {
        return titleView;
    }

    @Override
    protected View createTitleBar() {
        View baseActionBar = View.inflate(this, R.layout.normal_title_bar, null);
        baseActionBar.findViewById(R.id.actionbar_back_Btn).setOnClickListener(this);
        titleView = (TextView) baseActionBar.findViewById(R.id.title_tv);
        titleView.setText(R.string.upload_list);
        rightButton = (Button) baseActionBar.findViewById(R.id.right_btn);
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setText(R.string.clear_uploaded);
        rightButton.setOnClickListener(this);
        return baseActionBar;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.actionbar_back_Btn) {
            // The title bar's back button finishes directly instead of going through
            // onBackPressed.
            finish();

        } else if (viewId == R.id.cancel_all_btn) {
            presenter.deleteAll();

        } else if (viewId == R.id.state_change_btn) {
            // Label and action follow the last count: a count of 0 shows the start label, and a
            // click then calls startAll.
            if(allUploading){
                presenter.startAll();
            }else {
                presenter.stopAll();
            }

        } else if (viewId == R.id.right_btn) {
            // The two 28 arguments match the tag of onClickClearOk, which deletes everything only
            // when it receives true.
            showDialogFragment(AlertDialog.newInstance(
                    SurApplication.getInstance().getString(R.string.alert),
                    SurApplication.getInstance().getString(R.string.dialog_upload_clear_message),
                    SurApplication.getInstance().getString(R.string.dialog_upload_clear_ok),
                    SurApplication.getInstance().getString(R.string.cancel),
                    28,
                    28
            ));
        }
    }

    @Subscribe(tag = 28,thread = EventThread.MAIN_THREAD)
    public void onClickClearOk(boolean b){
        if(b) {
            presenter.deleteAll();
        }
    }

    /**
     * A null record is ignored.
     */
    @Subscribe(tag = 31,thread = EventThread.MAIN_THREAD)
    public void onClickDeleteOk(UploadRecord record){
        if(record!=null){
            presenter.delete(record);
        }
    }

    /**
     * showData skips a fragment that does not exist yet, so the list is loaded again when a
     * fragment reports on tag 30.
     */
    @Subscribe(tag = 30,thread = EventThread.MAIN_THREAD)
    public void onFragmentCreatedOk(String str){
        presenter.getUploadList();
    }

    @Override
    public void showData(UploadFilePresenter.UploadState data) {
        UploadListFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.updateRecords(data.getRecords(),presenter);
        }
        // The bottom management bar is hidden when the task number is 0.
        bottomBar.setVisibility(data.getTaskNumber() == 0?View.GONE:View.VISIBLE);
    }

    /**
     * Releases the presenter-side receivers first, then disposes the local subscriptions created
     * in registerReceivers.
     */
    private void unregisterReceivers(){
        presenter.unregisterReceiveUploadInTaskNumber();
        presenter.unregisterReceiveState();
        RxUtils.disposeIfNeeded(stateSubscription);
        RxUtils.disposeIfNeeded(countSubscription);
    }
    private void registerReceivers() {
        countSubscription =  presenter.registerReceiveUploadInTaskNumber()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer num) throws Exception {
                Log.e("UploadActivity", "uploading num:" + num);
                if (num == 0) {
                    allUploading = true;
                    stateButton.setText(R.string.start_all_upload_task);
                } else {
                    allUploading = false;
                    stateButton.setText(R.string.pause_all_upload_task);
                }
            }
        });
        stateSubscription =  presenter.registerReceiveState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UploadRecord>() {
            @Override
            public void accept(UploadRecord record) throws Exception {
                // Every record event is passed to the current page's fragment. Only the four
                // listed state values trigger a full reload of the list.
                UploadState state = record.getUploadState();
                UploadListFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.findRecordPosition(record,presenter);
                }
                int uploadState = state.getState();
                switch (uploadState) {
                    case 9995:
                    case 9989:
                    case 9996:
                    case 9999:
                        presenter.getUploadList();
                        break ;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.error("UploadActivity", "registerReceiveState error", throwable);
            }
        });
    }

    @Subscribe(tag = 40,thread = EventThread.MAIN_THREAD)
    public void onNetworkAlertDialogOK(boolean b) {
        Log.e("UploadActivity", "onNetworkAlertDialogOK");
        presenter.goSettings(UploadActivity.this);
    }

    /**
     * getItem builds a fragment when its field is null or not added. instantiateItem then stores
     * whatever instance FragmentPagerAdapter returns, which can be one the FragmentManager
     * restored instead of a getItem result. This keeps both fields pointing at the fragments
     * actually on screen.
     */
    private class TahrPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
        private TahrPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            if(position == 0) {
                if (uploadingFragment == null || !uploadingFragment.isAdded()) {
                    Log.e("UploadActivity", "position mFragment0 create");
                    uploadingFragment = UploadListFragment.newInstance();

                }
                return uploadingFragment;

            } else {
                if (uploadedFragment == null ||
                        !uploadedFragment.isAdded()) {
                    Log.e("UploadActivity", "position mFragment1 create");
                    uploadedFragment = UploadListFragment.newInstance();
                }
                return uploadedFragment;

            }
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                uploadingFragment = (UploadListFragment) fragment;
            } else {
                uploadedFragment = (UploadListFragment) fragment;
            }
            return fragment;
        }
        @Override
        public int getCount() {
            return 2;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "SECTION 0";

                case 1:
                    return "SECTION 1";

                case 2:
                    return "SECTION 2";
            }
            return null;
        }
    }
}
