/*
 * Runs the welcome screen's startup chain. After a two-second delay it runs the local upgrade and
 * records the app version, then fetches the upgrade list and compares its first entry with the
 * installed version. Depending on that check it shows a forced or suggested upgrade dialog, or
 * goes on to enterApp. enterApp opens the main list for a remembered sign-in and the login screen
 * otherwise. downloadUpgrade, installUpgrade and ignoreUpgrade are the follow-up calls for an
 * upgrade; ignoreUpgrade resumes the same startup path.
 */
package business.surdoc.presenter3;

import android.content.Intent;

import business.surdoc.LoginActivity;
import business.surdoc.MainListActivity;
import business.surdoc.SurApplication;
import business.solroza.api.UpgradeApi;
import business.solroza.download.UpgradeDownloadController;
import business.solroza.dialog.ForceUpgradeDialog;
import business.surdoc.dialog.UpgradeDialog;
import business.solroza.utils.FileUtils;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.surdoc.utils.upgrade.LocalUpgradeController;
import business.surdoc.utils.common.AppVersion;
import business.surdoc.view.WelcomeView;

import com.obnotro.bean.UpgradeInfo;
import com.obnotro.bean.UpgradeList;
import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.download.bean.DownloadState;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.Logger2;
import com.obnotro.utils.RxUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

import java.util.concurrent.TimeUnit;

public class WelcomePresenterImp implements WelcomePresenter {

    WelcomeView view;
    UpgradeDownloadController downloader;
    /**
     * Created on the first downloadUpgrade and reused afterwards, even for a different
     * UpgradeInfo.
     */
    ForceUpgradeDialog upgradeDialog;

    public WelcomePresenterImp(WelcomeView view) {
        this.view = view;
        downloader = ServiceLocator.getInstance().getCloudStore();
    }

    @Override
    public void start() {
        checkLocalData();
    }


    @Override
    public void downloadUpgrade(UpgradeInfo upgradeInfo) {
        //1. 弹出升级对话框
        //2. 等待升级下载
        //3. 等待升级下载结束
        if (upgradeDialog == null) {
            upgradeDialog = ForceUpgradeDialog.newInstance(upgradeInfo);
        }
        // Shown only when not already visible, so repeated calls don't add the fragment twice.
        if (!upgradeDialog.isVisible()) {
            view.showDialogFragment(upgradeDialog);
        }
        downloader.prepareUpgradeDownload(view.getContext(), upgradeInfo)
                .subscribe(new Consumer<DownloadRecord>() {
                    @Override
                    public void accept(DownloadRecord downloadRecord) throws Exception {
                        // Each emitted record's state is forwarded to the dialog; an error logs,
                        // shows the message and finishes the screen.
                        DownloadState downloadState = downloadRecord.getDownloadState();
                        upgradeDialog.updateDownloadState(downloadState);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error("WelcomePresenterImp", "forceUpgrade accept error", throwable);
                        view.showMessage(throwable.getMessage());
                        view.finish();
                    }
                });

    }

    @Override
    public void ignoreUpgrade(UpgradeInfo upgradeInfo) {
        // Hands the skipped upgrade to the download controller, then continues into the app.
        downloader.suggestUpgrade(view.getContext(), upgradeInfo);
        continueStartup();
    }

    @Override
    public void enterApp() {
        //选择进入主界面，还是进入登录界面
        if (ServiceLocator.getInstance().getViewState().getPrefs().isStaySignin()) {
            try {
                // If opening the main list throws, the exception is printed and SurUtil.logout
                // runs instead; no screen is opened on that path.
                enterMainList();
            } catch (Exception e) {
                e.printStackTrace();
                clearCache();
            }
        } else {
            enterLogin();
        }
    }

    private void clearCache() {
        SurUtil.logout();
    }

    @Override
    public void installUpgrade(UpgradeInfo upgradeInfo) {
        try {
            // getUpgradeFile may throw SolrozaOpenAPIException, which shows an error dialog
            // instead of opening the file.
            Intent intent = FileUtils.buildOpenIntent(downloader.getUpgradeFile(upgradeInfo));
            view.startActivity(intent);
        } catch (SolrozaOpenAPIException e) {
            e.printStackTrace();
            view.showErrorDialog(true, e);
        }
    }


    private void enterMainList() {
        // Both stores are initialised before the main list starts, and finish removes the welcome
        // screen from the back stack.
        ServiceLocator.getInstance().getLocalStore().init();
        ServiceLocator.getInstance().getFileStore().init();
        Intent mainIntent = new Intent(view.getContext(), MainListActivity.class);
        mainIntent.putExtra("BUNDLE_FOLDER", SurUtil.createRootFolder(0));
        view.startActivity(mainIntent);
        view.finish();
    }

    private void enterLogin() {
        Intent loginIntent = new Intent(view.getContext(), LoginActivity.class);
        view.startActivity(loginIntent);
        view.finish();
    }


    private void checkLocalData() {
        // The emitted -1 only carries the two-second delay; upgradeIfNeeded's result replaces it.
        Flowable.just(-1).delay(2, TimeUnit.SECONDS).flatMap(new Function<Integer, Publisher<Integer>>() {
            @Override
            public Publisher<Integer> apply(Integer integer) throws Exception {
                return new LocalUpgradeController(SurApplication.getInstance())
                        .upgradeIfNeeded()
                        .toFlowable(BackpressureStrategy.BUFFER);
            }
        })
                .compose(RxUtils.ioMainFlowableTransformer())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        // A value other than -1 is shown as a string resource message alongside
                        // showErrorDialog(true); -1 calls showErrorDialog(false).
                        if (result != -1) {
                            view.showErrorDialog(true);
                            view.showMessageRes(result);
                        } else {
                            view.showErrorDialog(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed local upgrade finishes the screen, and the version check below
                        // never runs.
                        Logger2.error("WelcomePresenterImp", "checkLocalData error", throwable);
                        view.finish();
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        // Runs only after upgradeIfNeeded completes: stores the current version
                        // code, calls AppVersion.update, then starts the version check.
                        ServiceLocator.getInstance().getViewState()
                                .getPrefs().setVersionCode(AppVersion.getVersionCode(SurApplication.getInstance()));
                        AppVersion.update();
                        checkVersion();
                    }
                });
    }

    private void checkVersion() {
        Flowable.just(-1).flatMap(new Function<Integer, Publisher<UpgradeList>>() {
            @Override
            public Publisher<UpgradeList> apply(Integer integer) throws Exception {
                return UpgradeApi.getUpgradeList().toFlowable(BackpressureStrategy.LATEST);
            }
        }).map(new Function<UpgradeList, UpgradeInfo>() {
            @Override
            public UpgradeInfo apply(UpgradeList upgradeList) throws Exception {
                // Only the first listed version is checked; an empty list throws here, which
                // reaches the error consumer and continues startup.
                return upgradeList.getVersions().get(0);
            }
        }).compose(RxUtils.ioMainFlowableTransformer()).subscribe(new Consumer<UpgradeInfo>() {
            @Override
            public void accept(UpgradeInfo upgradeInfo) throws Exception {
                String curVersion = AppVersion.getVersionName(SurApplication.getInstance());
                // When isVersionGreater puts the lowest available version above the installed
                // name, the dialog is forced. Otherwise, when it puts the offered version above,
                // the dialog is a suggestion. Either dialog branch stops here, so startup goes on
                // only through a later presenter call.
                if (FormatUtils.isVersionGreater(upgradeInfo.getLowestAvailableVersion(), curVersion)) {
                    Logger2.info("WelcomePresenterImp", "force Upgrade");
                    UpgradeDialog dialog = UpgradeDialog.newInstance(upgradeInfo, true);
                    view.showDialogFragment(dialog);
                } else if (FormatUtils.isVersionGreater(upgradeInfo.getVersionName(), curVersion)) {
                    Logger2.info("WelcomePresenterImp", "suggest Upgrade");
                    UpgradeDialog dialog = UpgradeDialog.newInstance(upgradeInfo, false);
                    view.showDialogFragment(dialog);
                } else {
                    continueStartup();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.error("WelcomePresenterImp", "checkVersion error", throwable);
                // Any failure in fetching or mapping still continues into the app.
                continueStartup();
            }
        });
    }

    /**
     * Single entry back into routing, shared by the version check and ignoreUpgrade.
     */
    private void continueStartup() {
        enterApp();
    }

}
