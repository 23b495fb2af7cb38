/*
 * Drives the settings page through a SettingView. loadSettings builds a SettingsState from the
 * AccountManager's login result and prefs, and onDestroy runs it and shows the result.
 * enableWifiOnly and uploadAvatar call onDestroy again to redraw. Most other methods open
 * activities or dialogs, and the dialogs report back through their own tags. toggleNightMode
 * applies the new mode and recreates the activity instead of redrawing.
 */
package business.surdoc.presenter3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;

import business.solroza.R;
import business.solroza.account.AccountManager;
import business.solroza.api.Api3Manager;
import business.solroza.dialog.AlertDialog;
import business.solroza.dialog.LogoutDialog;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.surdoc.BackupSettingsActivity;
import business.surdoc.BaseActivity;
import business.surdoc.CaptureActivity;
import business.surdoc.LocalFileActivity;
import business.surdoc.RecycleBinActivity;
import business.surdoc.SkinsActivity;
import business.surdoc.view.SettingView;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.LoginResult;
import com.obnotro.bean3.UserResult;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.Callable;

/**
 * The settings page: account and space, Wi-Fi only, night mode, backup, recycle bin, skins, avatar and logout.
 */
public class SettingsPresenter extends BasePresenter {

    private SettingView<SettingsState> view;
    private AccountManager account;

    public SettingsPresenter(SettingView<SettingsState> view) {
        this.view = view;
        // All reads and writes of account data and prefs in this presenter go through this
        // AccountManager.
        this.account = ServiceLocator.getInstance().getViewState();
    }

    private SettingsState loadSettings() {
        SettingsState state = new SettingsState();
        LoginResult user = account.getLoginResult();
        // The avatar path stays unset when the login result has no avatar file name.
        if (!TextUtils.isEmpty(user.getAvatarFileName())) {
            state.setAvatarPath(SurUtil.getChsUrl(user.getAvatarFileName()));
        }
        state.setRealName(user.getRealName());
        // Space figures are copied only when usage data is present; otherwise the state keeps its
        // defaults.
        if (user.getUsedSize() != null) {
            state.setUsedSpace(user.getUsedSize().getUsedSpace());
            state.setTotalSpace(user.getUsedSize().getTotalSpace());
        }
        // Fields are filled from prefs as written: setVerified takes isUseWifiOnly and setSynced
        // takes isBackupOpen.
        state.setVerified(account.getPrefs().isUseWifiOnly());
        state.setNightMode(account.getPrefs().isUseNightMode());
        state.setSynced(account.getPrefs().isBackupOpen());
        return state;
    }

    /**
     * Shows the settings as they are stored now.
     */
    @Override
    public void onDestroy() {
        // fromCallable defers loadSettings until subscription, so each call reads the stored
        // values afresh.
        Observable.fromCallable(new Callable<SettingsState>() {
            @Override
            public SettingsState call() throws Exception {
                return loadSettings();
            }
        })
                .compose(RxUtils.<SettingsState>computationMainTransformer())
                .subscribe(new Consumer<SettingsState>() {
                    @Override
                    public void accept(SettingsState state) throws Exception {
                        view.showSettings(state);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An exception thrown inside loadSettings, such as one from a missing
                        // login result, arrives here and is shown as an error dialog.
                        view.showErrorDialog(true, throwable);
                    }
                });
    }

    /**
     * Shows the account, with its avatar, on return to the page: first as the server has it now.
     */
    @Override
    public void uploadAvatar() {
        // Asks the server first. On success the new user is stored and then shown; on failure the
        // stored values are shown anyway, so the page redraws in both cases.
        Api3Manager.getUserInfo()
                .compose(RxUtils.<HttpResult<UserResult>>ioMainTransformer())
                .subscribe(new Consumer<HttpResult<UserResult>>() {
                    @Override
                    public void accept(HttpResult<UserResult> result) throws Exception {
                        // Saved before the redraw, so loadSettings reads the new values.
                        account.saveUserResult(result.getData());
                        onDestroy();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onDestroy();
                    }
                });
    }

    /**
     * The context must be a BaseActivity. OK and cancel both carry tag 25.
     */
    @Override
    public void showWifiDialog(Context context) {
        ((BaseActivity) context).showDialogFragment(AlertDialog.newInstance(
                FormatUtils.getStringRes(R.string.alert),
                FormatUtils.getStringRes(R.string.settings_turnoff_wifi_message),
                FormatUtils.getStringRes(R.string.ok),
                FormatUtils.getStringRes(R.string.cancel),
                25, 25));
    }

    @Override
    public void enableWifiOnly(Context context) {
        // Turns the limit on, then redraws from the stored prefs.
        account.setNetworkLimit(true);
        onDestroy();
    }

    @Override
    public void toggleNightMode(Context context) {
        // Reads the current night mode and stores its opposite through setSyncEnabled before
        // applying it.
        boolean nightMode = !account.getPrefs().isUseNightMode();
        account.setSyncEnabled(nightMode);
        // recreate rebuilds the activity so its views take the new default mode; for this to work,
        // the context must be an Activity.
        AppCompatDelegate.setDefaultNightMode(nightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        ((Activity) context).recreate();
    }

    @Override
    public void showLogoutDialog(Context context) {
        ((BaseActivity) context).showDialogFragment(LogoutDialog.newInstance(
                FormatUtils.getStringRes(R.string.settings_log_out),
                FormatUtils.getStringRes(R.string.settings_logout_message),
                FormatUtils.getStringRes(R.string.ok),
                FormatUtils.getStringRes(R.string.cancel)));
    }

    @Override
    public Disposable logout() {
        // Returns the Disposable so the caller can cancel the logout request.
        return SurUtil.logout();
    }

    @Override
    public void openBackupSettings(Context context) {
        context.startActivity(new Intent(context, BackupSettingsActivity.class));
    }

    @Override
    public void openRecycleBin(Context context) {
        context.startActivity(new Intent(context, RecycleBinActivity.class));
    }

    @Override
    public void openSkins() {
        // getLifecycleProvider serves as the Context of the Intent, here and in the two methods
        // below.
        view.startActivity(new Intent(view.getLifecycleProvider(), SkinsActivity.class));
    }

    /**
     * Picks the new avatar among the files of the device; EditPicActivity crops and uploads it.
     */
    @Override
    public void openLocalFiles() {
        view.startActivity(new Intent(view.getLifecycleProvider(), LocalFileActivity.class));
    }

    /**
     * Takes the new avatar with the camera on CaptureActivity (CameraPresenterImp), which opens EditPicActivity to crop and upload it.
     */
    @Override
    public void openCamera() {
        view.startActivity(new Intent(view.getLifecycleProvider(), CaptureActivity.class));
    }
}
