/*
 * Drives a single-file preview screen, keeping the file, its source and its latest download record
 * in a FolderSelection and pushing record updates and errors to the DownloadView. closePage starts
 * or resumes the download through the task runner, and once a record carries flag 9998 it checks
 * whether the saved file can be opened and registers it with the file monitor. openFolderPicker
 * reads the monitor's change map to offer a sync dialog, and openSettings hands the record to the
 * local store for upload. onBack and release stop the record stream and clear the monitor's
 * changes.
 */
package business.solroza.presenter3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import business.solroza.R;
import business.surdoc.SettingActivity;
import business.surdoc.SurApplication;
import business.surdoc.UploadActivity;
import business.surdoc.dialog.NetworkAlertDialog;
import business.surdoc.dialog.SyncFileDialogFragment;
import business.solroza.utils.FileUtils;
import business.solroza.utils.PrivilegeUtils;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.solroza.view3.DownloadView;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;
import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.exception.NetworkNotAllowException;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import business.solroza.download.PreviewController;
import business.solroza.utils.DownloadFileMonitor;
import business.surdoc.presenter3.FolderPresenter;

public class PreviewPresenterImp implements FolderPresenter {

    private DownloadView view;
    /**
     * Holds the file info, the source and the most recent download record; the record stays null
     * until the first update from observeRecords arrives, and several methods branch on that null.
     */
    private FolderSelection selection;
    private PreviewController controller;
    private DownloadFileMonitor monitor;
    /**
     * Subscription to the controller's record stream, set by subscribeDownloadState and disposed
     * either when flag 9998 arrives or in cancelSubscription.
     */
    private Disposable disposable;
    /**
     * Shared by both requestDownload calls; only onError acts, showing the network alert with
     * argument true when the download fails with NetworkNotAllowException, while other errors and
     * emitted values have no visible effect.
     */
    private Observer<Boolean> downloadObserver = new Observer<Boolean>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Boolean aBoolean) {
            onResult(aBoolean);
        }

        @Override
        public void onError(Throwable e) {
            if (e instanceof NetworkNotAllowException) {
                view.showDialogFragment(NetworkAlertDialog.newInstance(true));
            }
        }

        @Override
        public void onComplete() {

        }

        public void onResult(Boolean result) {

        }
    };

    public PreviewPresenterImp(DownloadView view, FileInfo fileInfo, Source source) {
        this.view = view;
        this.selection = new FolderSelection();
        selection.setFileInfo(fileInfo);
        selection.setSource(source);
        controller = ServiceLocator.getInstance().getTaskRunner();
        monitor = ServiceLocator.getInstance().getPresenter();
        // Starts from an empty change map, so openFolderPicker only sees changes recorded after
        // this presenter was built.
        monitor.clearChanges();
    }

    @Override
    public void loadFiles() {
        view.showData(selection);
    }

    @Override
    public boolean onBack() {
        release();
        return true;
    }

    @Override
    public void closePage() {
        checkAndDownload();
    }

    private void checkAndDownload() {
        //step1 下载
        if (selection.getDownloadRecord() == null) {
            // Both download and preview privileges are required; missing either shows
            // no_permission and nothing is requested.
            if (!PrivilegeUtils.canDownload(selection.getFileInfo()) || !PrivilegeUtils.canPreview(selection.getFileInfo())) {
                view.showMessageRes(R.string.no_permission);
                return;
            }
            controller.requestDownload(SurApplication.getInstance(), selection.getFileInfo(), selection.getSource())
                    .subscribe(downloadObserver);
            // Observing record updates is what fills the selection's download record, which sends
            // later calls to the else branch.
            subscribeDownloadState();
        } else {
            int downloadFlag = selection.getDownloadRecord().getDownloadState().getDownloadFlag();
            // For flags 9999, 9994, 9993 and 9996 the download is requested again with the same
            // observer; any other flag except 9998 does nothing.
            if (downloadFlag == 9999 || downloadFlag == 9994 ||
                    downloadFlag == 9993 || downloadFlag == 9996) {
                controller.requestDownload(SurApplication.getInstance(), selection.getFileInfo(), selection.getSource())
                        .subscribe(downloadObserver);
                return;
            }
            try {
                // canOpenFile also registers the saved file with the monitor, so this call matters
                // even when it returns true; for example, flag 9998 with no app able to handle the
                // file shows the un_know_file_type error dialog.
                if (downloadFlag == 9998 && !canOpenFile()) {
                    view.showErrorDialog(true, SurUtil.createApiError(FormatUtils.getStringRes(R.string.un_know_file_type)));
                }
            } catch (SolrozaOpenAPIException e) {
                e.printStackTrace();
                view.showErrorDialog(true, e);
            } catch (Exception e) {
                // Any other exception is only printed, with no message to the user.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openFolderPicker() {
        final DownloadRecord downloadRecord = selection.getDownloadRecord();
        // Without a record nothing has been downloaded, so there is nothing to sync.
        if (downloadRecord == null) {
            return;
        }
        Observable.just(new File(downloadRecord.getSavePath(), downloadRecord.getSaveName())).filter(new Predicate<File>() {
            @Override
            public boolean test(File file) throws Exception {
                ConcurrentHashMap<String, Integer> trackedFiles = monitor.getChanges();
                // Passes only when the monitor has recorded the saved file's absolute path with
                // value 1; an absent path or any other value ends the chain and no dialog shows.
                return trackedFiles.containsKey(file.getAbsolutePath()) && trackedFiles.get(file.getAbsolutePath()).equals(1);
            }
        }).map(new Function<File, DownloadRecord>() {
            @Override
            public DownloadRecord apply(File downloadId) throws Exception {
                // The file is only the filter key; the captured record is what moves on to the
                // dialog.
                return downloadRecord;
            }
        }).compose(RxUtils.<DownloadRecord>computationMainTransformer())
                .subscribe(new Consumer<DownloadRecord>() {
                    @Override
                    public void accept(DownloadRecord downloadRecord) throws Exception {
                        // The dialog receives the record together with the file's privileges.
                        SyncFileDialogFragment dialog = SyncFileDialogFragment.newInstance(downloadRecord, selection.getFileInfo().getFilePrivs());
                        view.showDialogFragment(dialog);
                    }
                });
    }

    @Override
    public void openSettings(final Context context) {
        final DownloadRecord downloadRecord = selection.getDownloadRecord();
        List<DownloadRecord> downloadRecords = new ArrayList<>();
        downloadRecords.add(downloadRecord);
        // Uploads the current download record to the local store with the selection's source and
        // the argument "3", then on completion opens UploadActivity and finishes this screen.
        ServiceLocator.getInstance().getLocalStore().uploadDownloads(context, downloadRecords, selection.getSource(), "3")
                .compose(RxUtils.<Boolean>computationMainTransformer())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Progress is shown on subscribe and hidden on both completion and error.
                        view.showProgress(true);
                    }
                }).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                view.showProgress(false);
                view.startActivity(new Intent(context, UploadActivity.class));
                view.finish();
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (throwable instanceof NetworkNotAllowException) {
                    // A network refusal here uses the alert with argument false, unlike the
                    // download observer's true.
                    view.showDialogFragment(NetworkAlertDialog.newInstance(false));
                } else {
                    view.showErrorDialog(true, throwable);
                }
                view.showProgress(false);
                throwable.printStackTrace();
            }
        }).subscribe(RxUtils.ignore(), RxUtils.ignore());
    }

    @Override
    public void exitSelectMode() {
        // Stops the monitor tracking the saved file and clears its changes; this reads the
        // record's path, so it needs a download record to be present.
        DownloadRecord downloadRecord = selection.getDownloadRecord();
        File saveFile = new File(downloadRecord.getSavePath(), downloadRecord.getSaveName());
        monitor.dropSyncFile(saveFile.getAbsolutePath());
        monitor.clearChanges();
    }

    /**
     * Builds an open intent for the saved file, registers its absolute path with the monitor
     * whatever the outcome, and returns whether an app can handle the intent.
     */
    private boolean canOpenFile() throws SolrozaOpenAPIException {
        DownloadRecord downloadRecord = selection.getDownloadRecord();
        File saveFile = new File(downloadRecord.getSavePath(), downloadRecord.getSaveName());
        Intent openIntent = FileUtils.buildOpenIntent(saveFile);
        monitor.addFile(saveFile.getAbsolutePath());
        return FileUtils.canOpen(openIntent);
    }

    private boolean isFileUploading() {
        DownloadRecord downloadRecord = selection.getDownloadRecord();
        // True when the data store holds an upload with the same save path and name.
        return ServiceLocator.getInstance().getViewState().getDataStore().findUploadByPath(downloadRecord.getSavePath(), downloadRecord.getSaveName()) != null;
    }

    public void release() {
        // The upload check only decides whether to log; release always goes on to dispose
        // subscriptions and clear changes.
        if (selection.getDownloadRecord() != null && !isFileUploading()) {
            Log.e("PreviewPresenterImp", "file is not uploading");
        }
        cancelSubscription();
        monitor.clearChanges();
    }

    private void cancelSubscription() {
        // The controller is released before this presenter's own record subscription is disposed.
        controller.release();
        RxUtils.disposeIfNeeded(disposable);
    }

    private void subscribeDownloadState() {
        // Updates are observed on the main thread because each one touches the view.
        disposable = controller.observeRecords()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DownloadRecord>() {
                    @Override
                    public void accept(DownloadRecord downloadRecord) throws Exception {
                        onDownloadState(downloadRecord);
                    }

                    public void onDownloadState(DownloadRecord downloadRecord) throws Exception {
                        // Each record replaces the selection's, so closePage and the other methods
                        // see the latest state.
                        selection.setDownloadRecord(downloadRecord);
                        view.showDownload(downloadRecord);
                        int downloadFlag = downloadRecord.getDownloadState().getDownloadFlag();
                        if (downloadFlag == 9998) {
                            // Disposed before updateDownload and the open check, so no further
                            // records reach this screen after flag 9998.
                            RxUtils.disposeIfNeeded(disposable);
                            controller.updateDownload(downloadRecord);
                            if (!canOpenFile()) {
                                view.showErrorDialog(true, SurUtil.createApiError(FormatUtils.getStringRes(R.string.un_know_file_type)));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Only SolrozaOpenAPIException is shown to the user; other errors are just
                        // printed.
                        if (throwable instanceof SolrozaOpenAPIException) {
                            view.showErrorDialog(true, throwable);
                        }
                    }
                });
    }


    @Override
    public void openHelp(Context context) {
        // Opens SettingActivity from the given context.
        view.startActivity(new Intent(context, SettingActivity.class));
    }
}
