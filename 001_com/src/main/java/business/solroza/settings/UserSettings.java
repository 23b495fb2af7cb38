/*
 * Wraps the private SharedPreferences file named solroza with typed getters and setters for login
 * data, the server address, display mode and backup options. Global values are stored under their
 * key as given through plainKey. Per-account values go through accountKey, which prepends the
 * stored account, so they read and write a different entry once setAccount changes it. Each write
 * is its own edit committed with apply, which updates memory at once and persists in the
 * background. The stored host and port are combined into the base and download URLs.
 */
package business.solroza.settings;

import android.content.Context;
import android.content.SharedPreferences;

import business.surdoc.SurApplication;
import business.solroza.utils.OpenFileInfo;

import java.util.HashSet;
import java.util.Set;

public class UserSettings {

    /**
     * The file name and mode are fixed, so every instance reads and writes the same preferences.
     */
    private SharedPreferences prefs = SurApplication.getInstance().getSharedPreferences("solroza", Context.MODE_PRIVATE);

    /**
     * Resets the sign-in flag and the account, both password fields and the open file path. The
     * login account, server address, port, phone id and per-account backup options are kept.
     * setAccount runs before setOpenFile, so the open-file key is built from the account value
     * just written.
     */
    public void clear() {
        setStaySignin(false);
        setAccount("");
        setPasswordMd5("");
        setPassword("");
        setOpenFile(null);
    }

    private String readString(String name, String defaultVal) {
        return prefs.getString(name, defaultVal);
    }
    private int readInt(String name, int defaultVal) {
        return prefs.getInt(name, defaultVal);
    }
    private boolean readBoolean(String name, boolean defaultVal) {
        return prefs.getBoolean(name, defaultVal);
    }
    private Set<String> readStringSet(String name, Set<String> defaultVal) {
        return prefs.getStringSet(name, defaultVal);
    }
    private void writeString(String name, String val) {
        prefs.edit().putString(name, val).apply();
    }
    private void writeInt(String name, int val) {
        prefs.edit().putInt(name, val).apply();
    }
    private void writeBoolean(String name, boolean val) {
        prefs.edit().putBoolean(name, val).apply();
    }
    private void writeStringSet(String name, Set<String> val) {
        prefs.edit().putStringSet(name, val).apply();
    }
    private void removeKey(String name) {
        prefs.edit().remove(name).apply();
    }
    // Per-account setting: the key is prefixed with the current account
    private String accountKey(String val) {
        // Plain concatenation with no separator: account user1 and key PREF_USE_WIFI_ONLY give
        // user1PREF_USE_WIFI_ONLY.
        return getAccount() + val;
    }

    public String getAccount() {
        // Returns an empty string when no account has been stored.
        return readString(plainKey("ACCOUNT"), "");
    }

    public void setAccount(String account) {
        writeString(plainKey("ACCOUNT"), account);
    }

    public String getLoginAccount() {
        return readString(plainKey("LOGIN_ACCOUNT"), "");
    }

    public void setLoginAccount(String loginAccount) {
        writeString(plainKey("LOGIN_ACCOUNT"), loginAccount);
    }

    public void setPassword(String password) {
        writeString(plainKey("PASSWORD"), password);
    }

    public void setPasswordMd5(String passwordMd5) {
        writeString(plainKey("PASSWORD_MD5"), passwordMd5);
    }

    public String getPhoneAndroidId() {
        return readString(plainKey("PHONE_ANDROID_ID"), "");
    }

    public void setPhoneAndroidId(String phoneAndroidId) {
        // Writes the literal key; this is the same key getPhoneAndroidId reads, because plainKey
        // returns its argument unchanged.
        writeString("PHONE_ANDROID_ID", phoneAndroidId);
    }

    public boolean isStaySignin() {
        return readBoolean(plainKey("STAY_SIGNIN"), false);
    }

    public void setStaySignin(boolean staySignin) {
        writeBoolean(plainKey("STAY_SIGNIN"), staySignin);
    }

    public int getVersionCode() {
        // Falls back to 14 when no version code has been stored.
        return readInt(plainKey("VERSION_CODE"), 14);
    }

    public void setVersionCode(int versionCode) {
        writeInt(plainKey("VERSION_CODE"), versionCode);
    }

    public String getHttpBusiness(){
        return readString(plainKey("HTTP_BUSINESS"), "http://storage.example");
    }

    public void setHttpBusiness(String httpBusiness){
        if (!httpBusiness.startsWith("http://") && !httpBusiness.startsWith("https://")) {
            httpBusiness = "http://" + httpBusiness;
        }
        writeString(plainKey("HTTP_BUSINESS"), httpBusiness);
    }
    
    public String getDownloadUrl() {
    	return getHttpBusiness()+":"+getHttpPort()+"/down/";
    }

    public void setHttpPort(String httpPort){
    	// Stored as text with no validation; getBaseUrl and getDownloadUrl insert it verbatim.
    	writeString(plainKey("HTTP_PORT"), httpPort);
    }
    
    public String getHttpPort(){
    	return  readString(plainKey("HTTP_PORT"), "80");
    }

    public String getBaseUrl(){
    	return getHttpBusiness()+":"+getHttpPort()+"/";
    }

    public void setUseNightMode(boolean useNightMode) { writeBoolean(plainKey("PREF_USE_NIGHT_MODE"), useNightMode); }

    public boolean isUseNightMode() { return readBoolean(plainKey("PREF_USE_NIGHT_MODE"), false); }

    public void setUseWifiOnly(boolean useWifiOnly){
        writeBoolean(accountKey("PREF_USE_WIFI_ONLY"), useWifiOnly);
    }

    public boolean isUseWifiOnly(){
    	// Reads true for an account that has never set it, unlike the backup flags below, which
    	// default to false.
    	return  readBoolean(accountKey("PREF_USE_WIFI_ONLY"), true);
    }

    public void setBackupOpen(boolean backupOpen) {
        writeBoolean(accountKey("PREF_IS_BACKUP_OPEN"), backupOpen);
    }

    public boolean isBackupOpen() {
        return readBoolean(accountKey("PREF_IS_BACKUP_OPEN"), false);
    }

    public void setBackupPicOpen(boolean backupPicOpen) {
        writeBoolean(accountKey("PREF_IS_BACKUP_PIC_OPEN"), backupPicOpen);
    }

    public boolean isBackupPicOpen() {
        return readBoolean(accountKey("PREF_IS_BACKUP_PIC_OPEN"), false);
    }

    public void setBackupVideoOpen(boolean backupVideoOpen) {
        writeBoolean(accountKey("PREF_IS_BACKUP_VIDEO_OPEN"), backupVideoOpen);
    }

    public boolean isBackupVideoOpen() {
        return readBoolean(accountKey("PREF_IS_BACKUP_VIDEO_OPEN"), false);
    }

    public void setBackupLower15StopOpen(boolean backupLower15StopOpen) {
        writeBoolean(accountKey("PREF_IS_BACKUP_LOWER_15_STOP_OPEN"), backupLower15StopOpen);
    }

    public boolean isBackupLower15StopOpen() {
        return readBoolean(accountKey("PREF_IS_BACKUP_LOWER_15_STOP_OPEN"), false);
    }

    public void setAlbumBackupDir(Set<String> albumBackupDir) {
        // The key is removed and then rewritten in two separate apply calls, so the new set
        // replaces the old one rather than merging with it.
        removeKey(accountKey("ALBUM_BACKUP_DIR"));
        writeStringSet(accountKey("ALBUM_BACKUP_DIR"), albumBackupDir);
    }

    public Set<String> getAlbumBackupDir() {
        // Returns a new empty set when the current account has none stored.
        return readStringSet(accountKey("ALBUM_BACKUP_DIR"), new HashSet<String>());
    }

    public void setOpenFile(OpenFileInfo openFile) {
        // Null clears only the path; the last OPEN_FILE_STATE written for the account stays in
        // place.
        if(openFile == null)
            writeString(accountKey("OPEN_FILE_PATH"), "");
        else {
            writeString(accountKey("OPEN_FILE_PATH"), openFile.getFilePath());
            writeString(accountKey("OPEN_FILE_STATE"), openFile.getFileState());
        }
    }

    // Global setting: the key is used as is
    private String plainKey(String key) {
        return key;
    }

}
