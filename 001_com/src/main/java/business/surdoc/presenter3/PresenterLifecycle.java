/*
 * Names the calls a presenter takes: a hook for each lifecycle step, result forwarding, and the
 * actions of the settings page. Callers also use the lifecycle names for other actions; for
 * example, BackupSettingsActivity maps its switches onto onResume, onPause and similar hooks.
 * logout alone returns a value, a Disposable the caller can keep to cancel the request.
 */
package business.surdoc.presenter3;

import android.content.Context;
import android.content.Intent;

import io.reactivex.disposables.Disposable;

public interface PresenterLifecycle {

    void onCreate(Context context);

    void onAttach(Context context);

    void onViewReady(Context context);

    void onStart(Context context);

    void onRestart(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onStop(Context context);

    void onSave(Context context);

    void onDetach(Context context);

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void showWifiDialog(Context context);

    void enableWifiOnly(Context context);

    void toggleNightMode(Context context);

    void showLogoutDialog(Context context);

    Disposable logout();

    void openBackupSettings(Context context);

    void openRecycleBin(Context context);

    void openCamera();

    void openSkins();

    void openLocalFiles();

    void uploadAvatar();
}
