/*
 * Start-up screen that initialises app-wide libraries, starts the welcome presenter and answers
 * upgrade-dialog choices that arrive over RxBus. Tags 45 to 50 each map one dialog button either
 * to a presenter call or to finishing the activity. These handlers are registered only between
 * onResume and onPause. The presenter drives the progress bar through setProgressVisible and
 * incrementProgress.
 */
package business.surdoc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import business.surdoc.presenter3.WelcomePresenter;
import business.surdoc.presenter3.WelcomePresenterImp;
import business.surdoc.utils.rxbus.RxBus;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;
import business.surdoc.view.SurdocView;

import com.obnotro.bean.UpgradeInfo;
import com.obnotro.utils.Logger2;

@UseRxBus()
public class SolrozaActivity extends BaseActivity implements SurdocView {

    private ProgressBar progressBar;

    private WelcomePresenter presenter;

    @Override
    public Activity getActivity() {
        // Returns this activity through the lifecycle-provider accessor.
        return super.getLifecycleProvider();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView and presenter.start, so the image pipeline, database session
        // and skin manager exist before the layout is inflated or the presenter uses them.
        initDatabases();

        setContentView(R.layout.activity_solroza);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Hidden until the presenter calls setProgressVisible(true).
        progressBar.setVisibility(View.INVISIBLE);

        presenter.start();
    }

    private void initDatabases() {
        SurApplication.getInstance().initFresco();
        SurApplication.getInstance().initGreenDao();
        SurApplication.getInstance().initNetwork();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RxBus.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RxBus.getInstance().unRegister(this);
    }

    @Override
    protected void initPresenter() {
        presenter = new WelcomePresenterImp(this);
    }

    @Subscribe(tag = 47, thread = EventThread.MAIN_THREAD)
    public void onForceOkClick(UpgradeInfo upgradeInfo) {
        Logger2.info("SolrozaActivity", "onForceOkClick");
        presenter.downloadUpgrade(upgradeInfo);
    }

    @Subscribe(tag = 48, thread = EventThread.MAIN_THREAD)
    public void onSuggestOkClick(UpgradeInfo upgradeInfo) {
        Logger2.info("SolrozaActivity", "onSuggestOkClick");
        presenter.ignoreUpgrade(upgradeInfo);
    }

    @Subscribe(tag = 45, thread = EventThread.MAIN_THREAD)
    public void onForceCancelClick(int tag) {
        Logger2.info("SolrozaActivity", "onForceCancelClick");
        // Declining a forced upgrade closes the screen instead of entering the app.
        finish();
    }

    @Subscribe(tag = 46, thread = EventThread.MAIN_THREAD)
    public void onSuggestCancelClick(int tag) {
        Logger2.info("SolrozaActivity", "onSuggestCancelClick");
        // Declining a suggested upgrade continues into the app.
        presenter.enterApp();
    }

    @Subscribe(tag = 49, thread = EventThread.MAIN_THREAD)
    public void onRetryClick(UpgradeInfo upgradeInfo) {
        Logger2.info("SolrozaActivity", "onRetryClick");
        // A retry goes down the same download path as the forced-upgrade OK button.
        presenter.downloadUpgrade(upgradeInfo);
    }

    @Subscribe(tag = 50, thread = EventThread.MAIN_THREAD)
    public void onInstallClick(UpgradeInfo upgradeInfo) {
        Logger2.info("SolrozaActivity", "onInstallClick");
        presenter.installUpgrade(upgradeInfo);
    }

    @Override
    public void setProgressVisible(boolean isVisible) {
        progressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void incrementProgress(int progress) {
        // Adds a delta to the current value, so 40 plus 15 gives 55; ProgressBar clamps the result
        // to its range.
        progressBar.setProgress(progressBar.getProgress() + progress);
    }

    @Override
    protected TextView getTitleView() {
        return null;
    }

    @Override
    protected View createTitleBar() {
        return null;
    }
}
