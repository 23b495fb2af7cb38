/*
 * Gives every PresenterLifecycle callback an empty body, so a subclass overrides only the hooks it
 * uses. The hooks cover the Android lifecycle steps (create, attach, start, resume, pause, stop,
 * restart, detach, save), activity results and settings actions such as Wi-Fi, night mode, logout,
 * backup, recycle bin, camera, skins, local files and avatar upload.
 */
package business.surdoc.presenter3;

import android.content.Context;
import android.content.Intent;

import io.reactivex.disposables.Disposable;

public abstract class BasePresenter implements PresenterLifecycle {
    @Override
    public void onAttach(Context context) {

    }

    @Override
    public void onStart(Context context) {

    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onDetach(Context context) {

    }

    @Override
    public void onSave(Context context){
        
    }
    
    @Override
    public void showWifiDialog(Context context) {

    }

    @Override
    public void enableWifiOnly(Context context) {

    }

    @Override
    public void toggleNightMode(Context context) {

    }

    @Override
    public void showLogoutDialog(Context context) {
        
    }

    /**
     * Returns null rather than a Disposable, so a caller that disposes the result must check for
     * null unless a subclass overrides this.
     */
    @Override
    public Disposable logout() {
        return null;
    }

    @Override
    public void openBackupSettings(Context context) {

    }

    @Override
    public void openRecycleBin(Context context) {

    }

    @Override
    public void openCamera() {

    }

    @Override
    public void openSkins() {

    }

    @Override
    public void openLocalFiles() {

    }

    @Override
    public void uploadAvatar() {

    }

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onViewReady(Context context) {

    }

    @Override
    public void onRestart(Context context) {

    }
    
}
