/*
 * Keeps two copies of the backup preferences, snapshot and current, both read from the account
 * manager's prefs at construction, and acts on the difference between them. Most lifecycle
 * overrides write fixed values into the prefs and then call onDestroy. onDestroy re-reads snapshot
 * in place and hands it to the view, while current is loaded only in the constructor. onStart
 * compares the two and either stops BackupService or stops and restarts it. onViewReady opens
 * album selection seeded with the snapshot's folders.
 */
package business.surdoc.presenter3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import business.surdoc.AlbumSelectActivity;
import business.surdoc.BackupService;
import business.solroza.account.AccountManager;
import business.solroza.utils.ServiceLocator;
import business.surdoc.view.SettingView;

import com.obnotro.utils.RxUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;

public class SettingsPresenterImp extends BasePresenter {

    /**
     * Supplies the prefs that loadSettings reads and the lifecycle overrides write; it comes from
     * ServiceLocator.getViewState.
     */
    private AccountManager settingsModel;
    private SettingView<SettingsState2> view;

    private SettingsState2 snapshot;
    private SettingsState2 current;

    public SettingsPresenterImp(SettingView<SettingsState2> view) {
        this.view = view;
        this.settingsModel = ServiceLocator.getInstance().getViewState();

        snapshot = new SettingsState2();
        loadSettings(snapshot);

        current = new SettingsState2();
        loadSettings(current);
    }

    /**
     * Copies five pref values into the given state in place: isBackupOpen to wifiOnly,
     * isBackupPicOpen to photos, isBackupVideoOpen to videos, isBackupLower15StopOpen to charging,
     * and the album backup dirs to selectedFolders.
     */
    private void loadSettings(SettingsState2 settingsState2) {
        settingsState2.setWifiOnly(settingsModel.getPrefs().isBackupOpen());
        settingsState2.setPhotos(settingsModel.getPrefs().isBackupPicOpen());
        settingsState2.setVideos(settingsModel.getPrefs().isBackupVideoOpen());
        settingsState2.setCharging(settingsModel.getPrefs().isBackupLower15StopOpen());
        settingsState2.setSelectedFolders(settingsModel.getPrefs().getAlbumBackupDir());
    }

    @Override
    public void onStart(Context context) {
        super.onStart(context);
        // A difference only in charging makes equals false but matches neither branch, so nothing
        // happens. Example: current wifiOnly true against snapshot false only stops the service;
        // equal wifiOnly with photos true against false stops it and then starts it.
        if (!current.equals(snapshot)) {
            if (current.getWifiOnly() && !snapshot.getWifiOnly()) {
                stopBackupService(context);
            } else if (current.getWifiOnly() != snapshot.getWifiOnly() ||
                    current.getPhotos() != snapshot.getPhotos() ||
                    current.getVideos() != snapshot.getVideos() ||
                    !RxUtils.isSameSet(current.getSelectedFolders(), snapshot.getSelectedFolders())) {
                // Stop comes first, so a running backup is halted before startService is sent
                // again.
                stopBackupService(context);
                startBackupService(context);
            }
        }
    }

    private void startBackupService(Context context) {
        Log.e("SettingsPresenterImp", "startService");
        try {
            // The static stopped flag is cleared before startService is called; failures from
            // startService are printed and swallowed, so the caller never sees them.
            BackupService.stopped = false;
            context.startService(new Intent(context, BackupService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopBackupService(Context context) {
        Log.e("SettingsPresenterImp", "stopService");
        try {
            BackupService.stopBackup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The mapper ignores its argument and reloads the snapshot field itself, so the view
        // always receives that same object after its fields are refreshed. If the reload fails,
        // the error path shows the snapshot as it stands.
        Flowable.just(this.snapshot)
                .map(new Function<SettingsState2, SettingsState2>() {
                    @Override
                    public SettingsState2 apply(SettingsState2 settingsState2) throws Exception {
                        loadSettings(SettingsPresenterImp.this.snapshot);
                        return SettingsPresenterImp.this.snapshot;
                    }
                })
                .compose(RxUtils.computationMainFlowableTransformer())
                .subscribe(new Consumer<SettingsState2>() {
                    @Override
                    public void accept(SettingsState2 settings) throws Exception {
                        view.showSettings(settings);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.showSettings(SettingsPresenterImp.this.snapshot);
                    }
                });
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        // Sets backupOpen true and the other three flags false, then pushes the re-read snapshot
        // to the view.
        settingsModel.getPrefs().setBackupOpen(true);
        settingsModel.getPrefs().setBackupLower15StopOpen(false);
        settingsModel.getPrefs().setBackupPicOpen(false);
        settingsModel.getPrefs().setBackupVideoOpen(false);
        onDestroy();
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        // Clears all four flags before refreshing the view.
        settingsModel.getPrefs().setBackupOpen(false);
        settingsModel.getPrefs().setBackupLower15StopOpen(false);
        settingsModel.getPrefs().setBackupPicOpen(false);
        settingsModel.getPrefs().setBackupVideoOpen(false);
        onDestroy();
    }

    @Override
    public void onStop(Context context) {
        super.onStop(context);
        settingsModel.getPrefs().setBackupLower15StopOpen(true);
        onDestroy();
    }

    @Override
    public void onSave(Context context) {
        super.onSave(context);
        settingsModel.getPrefs().setBackupLower15StopOpen(false);
        onDestroy();
    }

    @Override
    public void onRestart(Context context) {
        super.onRestart(context);
        settingsModel.getPrefs().setBackupPicOpen(true);
        onDestroy();
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        settingsModel.getPrefs().setBackupPicOpen(false);
        onDestroy();
    }

    @Override
    public void onDetach(Context context) {
        super.onDetach(context);
        settingsModel.getPrefs().setBackupVideoOpen(true);
        onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        settingsModel.getPrefs().setBackupVideoOpen(false);
        onDestroy();
    }

    @Override
    public void onViewReady(Context context) {
        Intent intent = new Intent(context, AlbumSelectActivity.class);
        ArrayList<String> folders = new ArrayList<>();
        // The set is copied into an ArrayList because putStringArrayListExtra accepts only that
        // type; a null selectedFolders would make addAll throw.
        folders.addAll(snapshot.getSelectedFolders());
        intent.putStringArrayListExtra("SELECT_FOLDERS", folders);
        view.startActivity(intent);
    }
}
