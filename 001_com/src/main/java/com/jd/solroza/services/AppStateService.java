/*
 * Stores application-wide and per-account settings in one private SharedPreferences file (mode 0
 * is MODE_PRIVATE). Nearly every method opens that file, reads or writes one key, and calls
 * commit(), so each write reaches disk before the method returns. Many keys are prefixed with the
 * string returned by getUserAccount, so the per-account methods only see the right entries after
 * ACCOUNT has been stored, and storing a different account switches which entries they read and
 * write. reset returns the current account's sign-in and sync state, the passcode settings,
 * WebView cookies, the upload limits and the open-file record to their defaults. Upload limits are
 * kept as separate string keys and rebuilt into an UploadLimitInfo, and backup folders are kept as
 * one "name:path, name:path" string that getBackPathMap parses back into a map.
 */
package com.jd.solroza.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import business.solroza.R;

import com.jd.hardware.bean.OpenFileInfo;
import com.jd.solroza.AppConfig;
import com.jd.solroza.SolrozaApplication;
import com.jd.solroza.dmv.beans.UploadLimitInfo;
import com.jd.util.FileUtil;
import com.jd.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The constructor has package access, so instances can only be created from code in
 * com.jd.solroza.services.
 */
public class AppStateService {
	/**
	 * Starts as "android" and is overwritten only by getStatisticsUUID, which copies the stored
	 * UUID into it on each call.
	 */
	public String uuid = "android";

	AppStateService() {}

	/**
	 * setStaySignIn, setLsmt and setCumt build their keys from the current ACCOUNT value, and
	 * reset does not clear ACCOUNT, so only the signed-in account's entries are reset here.
	 */
	public void reset(Context context){
		setStaySignIn(context,false);
		setPassword(context, "");		
		setMD5Password(context,"");
		setLsmt(context,"");
		setCumt(context,"");
		FileCount(context,-100);
		FolderCount(context,-100);
		setPASSCODELeftTimes(context, "");
		setPASSCODESTR(context, null);
		setIfPasslock(context, false);
		// CookieSyncManager.createInstance must run before getInstance, which throws
		// IllegalStateException otherwise; the WebView cookie store then drops its session cookies
		// and then all cookies.
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
		CookieManager.getInstance().removeAllCookie();

		// These six values match the defaults of the matching getters, so getUploadLimit after
		// reset returns the same bean as on a fresh install.
		setUploadToSize(context, "0");
		setUploadFromSize(context, "0");
		setIsLimitUnUpload(context, "1");
		setUploadAllowType(context, "");
		setUploadDisAllowType(context, "");
		setLimitType(context, "1");
		// A null argument stores a null path, so getOpenFileInfo returns null afterwards.
		setOpenFileInfo(context, null);
	}

	/**
	 * The key is the account string followed by the suffix, so each account has its own flag; for
	 * example, account "u1" reads "u1PREF_KEY_IS_SUBSCRIBE". The flag defaults to false.
	 */
	public boolean isSubscribe(Context context) {
		return context.getSharedPreferences("solroza", 0).getBoolean(
				getUserAccount(context)+"PREF_KEY_IS_SUBSCRIBE", false);
	}

	/**
	 * Returns 10 until setVersionCode has stored a value.
	 */
	public int getVersionCode(Context context) {
		return context.getSharedPreferences("solroza", 0).getInt("VERSION_CODE", 10);
	}
	public void setVersionCode(Context context,int versionCode) {
		context.getSharedPreferences("solroza", 0).edit().putInt("VERSION_CODE",versionCode).commit();
	}
	
	/**
	 * The path and state are read separately, and only the path decides whether an object is
	 * built: a missing or empty path gives null. A stored path without a stored state gives state
	 * -1.
	 */
	public OpenFileInfo getOpenFileInfo(Context context) {
		String filepath = context.getSharedPreferences("solroza",0).getString("OPEN_FILE_PATH",null);
		int fileState = context.getSharedPreferences("solroza",0).getInt("OPEN_FILE_STATE",-1);
		
		if (!TextUtils.isEmpty(filepath)) {
			return new OpenFileInfo(filepath,fileState);
		}
		
		return null;
	}
	
	/**
	 * The null branch clears only the path. Any old state value stays stored but is never used,
	 * because getOpenFileInfo ignores the state when no path is present. The non-null branch
	 * commits path and state in two separate writes.
	 */
	public void setOpenFileInfo(Context context,OpenFileInfo openFileInfo) {
		if (openFileInfo == null) {
			context.getSharedPreferences("solroza",0).edit().putString("OPEN_FILE_PATH", null).commit();
		} else {
			context.getSharedPreferences("solroza",0).edit().putString("OPEN_FILE_PATH", openFileInfo.getFilePath()).commit();
			context.getSharedPreferences("solroza",0).edit().putInt("OPEN_FILE_STATE", openFileInfo.getFileState()).commit();
		}
	}
	
	/**
	 * The enterprise bean must be non-null, or the first line throws NullPointerException. Each
	 * field is committed on its own, so an exception partway leaves the earlier fields updated and
	 * the later ones unchanged.
	 */
	public void setUploadLimit(Context context,UploadLimitInfo uploadLimitInfo) {
		setUploadToSize(context, uploadLimitInfo.getEnterprise().getUploadToSize());
		setUploadFromSize(context, uploadLimitInfo.getEnterprise().getUploadFromSize());
		setIsLimitUnUpload(context,uploadLimitInfo.getEnterprise().getIsUploadUnlimit());
		setUploadAllowType(context, uploadLimitInfo.getEnterprise().getAllowType());
		setUploadDisAllowType(context, uploadLimitInfo.getEnterprise().getDisAllowType());
		setLimitType(context, uploadLimitInfo.getEnterprise().getLimitType());
	}
	
	/**
	 * Builds a new bean on each call from the six stored strings, so a value saved by
	 * setUploadLimit comes back field for field. Changing the bean does not change the stored
	 * values.
	 */
	public UploadLimitInfo getUploadLimit(Context context) {
		UploadLimitInfo uploadLimitInfo = new UploadLimitInfo();
		UploadLimitInfo.EnterpriseBean enterpriseInfo = new UploadLimitInfo.EnterpriseBean();
		enterpriseInfo.setUploadToSize(getUploadToSize(context));
		enterpriseInfo.setUploadFromSize(getUploadFromSize(context));
		enterpriseInfo.setIsUploadUnlimit(getIsLimitUnUpload(context));
		enterpriseInfo.setAllowType(getUploadAllowType(context));
		enterpriseInfo.setDisAllowType(getUploadDisAllowType(context));
		enterpriseInfo.setLimitType(getLimitType(context));
		
		uploadLimitInfo.setEnterprise(enterpriseInfo);
		return uploadLimitInfo;
	}
	
	/**
	 * Sizes are kept as strings. Both size getters default to "0", which is the same value reset
	 * writes.
	 */
	public String getUploadToSize(Context context) {
		return context.getSharedPreferences("solroza", 0).getString("PREFERENCE_KEY_UPLOAD_TO_SIZE", "0");
	}
	
	public String getUploadFromSize(Context context) {
		return context.getSharedPreferences("solroza", 0).getString("PREFERENCE_KEY_UPLOAD_FROM_SIZE", "0");
	}
	
	/**
	 * Defaults to "1", the same value reset writes, as does getLimitType.
	 */
	public String getIsLimitUnUpload(Context context) {
		return context.getSharedPreferences("solroza", 0).getString("PREFERENCE_KEY_UPLOAD_IS_UN_LIMIT_SIZE", "1");
	}

	public String getUploadAllowType(Context context) {
		return context.getSharedPreferences("solroza", 0).getString("PREFERENCE_KEY_UPLOAD_ALLOW_TYPE", "");
	}

	public String getUploadDisAllowType(Context context) {
		return context.getSharedPreferences("solroza", 0).getString("PREFERENCE_KEY_UPLOAD_DIS_ALLOW_TYPE", "");
	}
	public String getLimitType(Context context) { return context.getSharedPreferences("solroza", 0).getString("PREFERENCE_KEY_UPLOAD_LIMIT_TYPE", "1"); }

	public void setUploadToSize(Context context, String uploadToSize) {
		context.getSharedPreferences("solroza", 0).edit().putString("PREFERENCE_KEY_UPLOAD_TO_SIZE", uploadToSize).commit();
	}

	public void setUploadFromSize(Context context, String uploadFromSize) {
		context.getSharedPreferences("solroza", 0).edit().putString("PREFERENCE_KEY_UPLOAD_FROM_SIZE", uploadFromSize).commit();
	}

	public void setIsLimitUnUpload(Context context, String isLimitUnUpload) {
		context.getSharedPreferences("solroza", 0).edit().putString("PREFERENCE_KEY_UPLOAD_IS_UN_LIMIT_SIZE", isLimitUnUpload).commit();
	}

	public void setUploadAllowType(Context context, String uploadAllowType) {
		context.getSharedPreferences("solroza", 0).edit().putString("PREFERENCE_KEY_UPLOAD_ALLOW_TYPE", uploadAllowType).commit();
	}

	public void setUploadDisAllowType(Context context, String uploadDisAllowType) {
		context.getSharedPreferences("solroza", 0).edit().putString("PREFERENCE_KEY_UPLOAD_DIS_ALLOW_TYPE", uploadDisAllowType).commit();
	}
	public void setLimitType(Context context, String limitType) {
		context.getSharedPreferences("solroza", 0).edit().putString("PREFERENCE_KEY_UPLOAD_LIMIT_TYPE", limitType).commit();
	}

	/**
	 * Stored as a long under a global key that is not per account. It is not touched by reset.
	 */
	public void setUploadLimitLastUpdateTime(Context context,long time) {
		context.getSharedPreferences("solroza", 0).edit().putLong("PREFERENCE_KEY_UPLOAD_LIMIT_LAST_UPDATE_TIME", time).commit();
	}
	
	/**
	 * Returns 0 until a time has been stored.
	 */
	public long getUploadLimitLastUpdateTime(Context context) {
		return context.getSharedPreferences("solroza", 0).getLong("PREFERENCE_KEY_UPLOAD_LIMIT_LAST_UPDATE_TIME", 0);
	}



	public void setPushTime(Context context, String pushTime) {
		context.getSharedPreferences("solroza", 0).edit().putString("PUSH_TIME", pushTime).commit();
	}
	public String getPushTime(Context context) {
		// Falls back to the epoch timestamp string, the same default getLsmt uses.
		return  context.getSharedPreferences("solroza", 0).getString("PUSH_TIME", "1970-01-01T00:00:00Z");
	}



	// Passing -100 reads the stored count; any other value stores it and returns -100.
	public synchronized int FileCount(Context context, int fileCount) {
		if (fileCount == -100) {
			return context.getSharedPreferences("solroza",0).getInt("FILE_COUNT", 0);
		}
		context.getSharedPreferences("solroza",0).edit().putInt("FILE_COUNT", fileCount).commit();
		return -100;

	}

	/**
	 * Uses the same -100 read/store protocol as FileCount with its own key. Both methods are
	 * synchronized on this instance, so they share one monitor.
	 */
	public synchronized int FolderCount(Context context, int folderCount) {
		if (folderCount == -100) {
			return context.getSharedPreferences("solroza",0).getInt("FOLDER_COUNT", 0);
		}
		context.getSharedPreferences("solroza",0).edit().putInt("FOLDER_COUNT", folderCount).commit();
		return -100;
	}

	/**
	 * Reads as true until setIsUpgrade(false) has been committed.
	 */
	public boolean getIsUpgrade(Context context) {
		return context.getSharedPreferences("solroza", 0).getBoolean("IS_UPGRADE", true);
	}
	public void setIsUpgrade(Context context,boolean isUpgrade) {
		context.getSharedPreferences("solroza", 0).edit().putBoolean("IS_UPGRADE",isUpgrade).commit();
	}

	/**
	 * Per-account key that returns "" when no trash folder id has been stored for the current
	 * account.
	 */
	public String getTrashDirId(Context context) {
		return context.getSharedPreferences("solroza", 0).getString(
				getUserAccount(context)+"TRASH_DIR_ID", "");
	}

	public void setTrashDirId(Context context, String trashDirId) {
		context.getSharedPreferences("solroza", 0).edit().putString(getUserAccount(context)+"TRASH_DIR_ID", trashDirId).commit();
	}

	/**
	 * Reads through the application context instead of taking a Context parameter. The token and
	 * refresh-token keys are global, not per account.
	 */
	public String getAccessToken() {
		return SolrozaApplication.getContext().getSharedPreferences("solroza", 0).getString("ACCESS_TOKEN", "");
	}

	public void setAccessToken(Context context, String AccessToken) {
		context.getSharedPreferences("solroza", 0).edit().putString("ACCESS_TOKEN", AccessToken).commit();
	}

	public String getRefreshToken(Context context) {
		return context.getSharedPreferences("solroza", 0).getString("REFRESH_TOKEN", "");
	}

	public void setRefreshToken(Context context, String refreshToken) {
		context.getSharedPreferences("solroza", 0).edit().putString("REFRESH_TOKEN", refreshToken).commit();
	}

	public String getResourceServer(Context context) {
		return context.getSharedPreferences("solroza", 0).getString("RESOURCE_SERVER", "");
	}

	public void setResourceServer(Context context, String resourceServer) {
		if (resourceServer.lastIndexOf("/") < resourceServer.length() - 1) {
			resourceServer = resourceServer + "/";
		}
		context.getSharedPreferences("solroza", 0).edit().putString("RESOURCE_SERVER", resourceServer).commit();
	}


	public boolean getIntroduce(Context context) {
		return context.getSharedPreferences("solroza", 0).getBoolean(
				"PREFERENCE_KEY_INTRODUCE", true);
	}
	public void setIntroduce(Context context,boolean flag) {
		context.getSharedPreferences("solroza", 0).edit().putBoolean(
				"PREFERENCE_KEY_INTRODUCE", flag).commit();
	}
	/**
	 * Defaults to false. The only setter in this class writes true, so once set the flag stays
	 * true while the preference entry exists.
	 */
	public boolean getStatisticsState(Context context) {
		return context.getSharedPreferences("solroza", 0).getBoolean(
				"PREFERENCE_KEY_STATISTICS_STATE", false);
	}

	public void setStatisticsState(Context context) {
		context.getSharedPreferences("solroza", 0).edit().putBoolean(
				"PREFERENCE_KEY_STATISTICS_STATE", true).commit();
	}
	/**
	 * Reads the stored UUID twice, once into the uuid field and once for the return value, falling
	 * back to "android" both times.
	 */
	public String getStatisticsUUID(Context context) {
		uuid = context.getSharedPreferences("solroza", 0).getString(
				"PREFERENCE_KEY_STATISTICS_UUID", "android");
		return  context.getSharedPreferences("solroza", 0).getString(
				"PREFERENCE_KEY_STATISTICS_UUID", "android");
	}
	public void setStatisticsUUID(Context context,String UUID) {
		context.getSharedPreferences("solroza", 0).edit().putString(
				"PREFERENCE_KEY_STATISTICS_UUID", UUID).commit();
	}

	/**
	 * Tells an absent UUID apart from a stored value that happens to equal the "android" fallback.
	 */
	public boolean checkStatisticsUUID(Context context) {
		return context.getSharedPreferences("solroza", 0).contains("PREFERENCE_KEY_STATISTICS_UUID");
	}

	/**
	 * When no channel is stored, the fallback comes from the statistics_channel string resource
	 * each time this is called.
	 */
	public String getStatisticsChannel(Context context) {
		return context.getSharedPreferences("solroza", 0).getString(
				"PREFERENCE_KEY_STATISTICS_CHANNEL", context.getString(R.string.statistics_channel));
	}
	public void setStatisticsChannel(Context context,String channel) {
		context.getSharedPreferences("solroza", 0).edit().putString(
				"PREFERENCE_KEY_STATISTICS_CHANNEL", channel).commit();
	}

	public boolean checkStatisticsChannel(Context context) {
		return context.getSharedPreferences("solroza", 0).contains("PREFERENCE_KEY_STATISTICS_CHANNEL");
	}
	public boolean getCanStart(Context context) {
		return context.getSharedPreferences("solroza", 0).getBoolean(
				"PREFERENCE_CAN_START", false);
	}
	public void setCanStart(Context context,boolean flag) {
		context.getSharedPreferences("solroza", 0).edit().putBoolean(
				"PREFERENCE_CAN_START", flag).commit();
	}
	public boolean getShareFlag(Context context ) {
		return context.getSharedPreferences("solroza", 0).getBoolean(
				"share_flag", false);
	}
	
	public void setShareFlag(Context context,boolean flag ) {
		context.getSharedPreferences("solroza", 0).edit().putBoolean(
				"share_flag",flag).commit();
	}

	/**
	 * The three server-name getters default to null, unlike most string getters here, which
	 * default to "".
	 */
	public String getServerName(Context context) {
		return context.getSharedPreferences("solroza", 0).getString("SERVER_NAME", null);
	}
	public void setServerName(Context context,String serverName) {
		context.getSharedPreferences("solroza", 0).edit().putString("SERVER_NAME", serverName).commit();
	}

	public String getSvgServerName(Context context) {
		return context.getSharedPreferences("solroza", 0).getString("SVG_SERVER_NAME", null);
	}
	public void setSvgServerName(Context context,String serverName) {
		context.getSharedPreferences("solroza", 0).edit().putString("SVG_SERVER_NAME", serverName).commit();
	}

	public String getWebServerName(Context context) {
		return context.getSharedPreferences("solroza", 0).getString("WEB_SERVER_NAME", null);
	}
	public void setWebServerName(Context context,String serverName) {
		context.getSharedPreferences("solroza", 0).edit().putString("WEB_SERVER_NAME", serverName).commit();
	}
	
	
	public void setLoginAccount(Context context,String loginAccount) {
		context.getSharedPreferences("solroza", 0).edit().putString("LOGIN_ACCOUNT", loginAccount).commit();
	}
	/**
	 * Falls back to the current ACCOUNT value when LOGIN_ACCOUNT has never been stored.
	 */
	public String getLoginAccount(Context context) {
		return context.getSharedPreferences("solroza", 0).getString("LOGIN_ACCOUNT", getUserAccount(context));
	}
	
	public void setUserAccount(Context context,String account){
		context.getSharedPreferences("solroza", 0).edit().putString("ACCOUNT", account).commit();
	}
	/**
	 * Supplies the prefix for every per-account key in this class and returns "" when no account
	 * is stored. In that case the per-account methods read and write the bare suffix keys, such as
	 * "ROOT_DIR_ID".
	 */
	public String getUserAccount(Context context){
		return context.getSharedPreferences("solroza", 0).getString("ACCOUNT", "");
	}
	public void setHttp_business(Context context,String http_business){
		context.getSharedPreferences("solroza", 0).edit().putString("HTTP_BUSINESS", http_business).commit();
	}
	/**
	 * Falls back to AppConfig.config.HTTP_BUSINESS when no value has been stored.
	 */
	public String getHttp_business(Context context){
		return context.getSharedPreferences("solroza", 0).getString("HTTP_BUSINESS", AppConfig.config.HTTP_BUSINESS);
	}
	/**
	 * Appends "/down" to the stored or default base, so a base of "x" gives "x/down".
	 */
	public String getHttp_business_down(Context context){
		return getHttp_business(context)+"/down";
	}

	public void setHttp_port(Context context,String http_port){
		context.getSharedPreferences("solroza", 0).edit().putString("HTTP_PORT", http_port).commit();
	}
	/**
	 * The port is kept as a string, and the default converts AppConfig.HTTP_PORT with
	 * String.valueOf.
	 */
	public String getHttp_port(Context context) {
		return context.getSharedPreferences("solroza", 0).getString("HTTP_PORT", String.valueOf(AppConfig.HTTP_PORT));
	}

	/**
	 * Stores the set under a per-account key with one commit for the editor's changes.
	 */
	public void setAlbumBackupDir(Context context,Set<String> album_backup_dir) {
		SharedPreferences.Editor editor = context.getSharedPreferences("solroza", 0).edit();
		editor.remove(getUserAccount(context)+"ALBUM_BACKUP_DIR");
		editor.putStringSet(getUserAccount(context)+"ALBUM_BACKUP_DIR", album_backup_dir).commit();
	}
	/**
	 * Under the SharedPreferences contract the returned set must not be modified. The default is a
	 * new empty HashSet when nothing is stored for the account.
	 */
	public Set<String> getAlbumBackupDir(Context context) {
		return 	context.getSharedPreferences("solroza", 0).getStringSet(
				getUserAccount(context)+"ALBUM_BACKUP_DIR", new HashSet<String>());
	}

	public void setDeleteLocalDoc(Context context,boolean isChecked){
		context.getSharedPreferences("solroza", 0).edit().putBoolean("DELETELOCALDOC", isChecked).commit();
	}
	/**
	 * Defaults to true, so the flag counts as set until false is stored.
	 */
	public boolean getDeleteLocalDoc(Context context) {
		return context.getSharedPreferences("solroza", 0).getBoolean("DELETELOCALDOC",true);
	}
	/**
	 * The three space values (used, all, percent) are stored per account as strings and each
	 * defaults to "0".
	 */
	public void setUsedSpace(Context context,String usedSpace) {
		context.getSharedPreferences("solroza", 0).edit().putString(getUserAccount(context)+"USED_SPACE", usedSpace).commit();
	}
	public String getUsedSpace(Context context) {
		return context.getSharedPreferences("solroza", 0).getString(getUserAccount(context)+"USED_SPACE","0");
	}
	//setAllSpace
	public void setAllSpace(Context context,String allSpace) {
		context.getSharedPreferences("solroza", 0).edit().putString(getUserAccount(context)+"ALL_SPACE", allSpace).commit();
	}
	public String getAllSpace(Context context) {
		return context.getSharedPreferences("solroza", 0).getString(getUserAccount(context)+"ALL_SPACE","0");
	}
	//setUsedSpacePercent
	public void setUsedSpacePercent(Context context,String percent) {
		context.getSharedPreferences("solroza", 0).edit().putString(getUserAccount(context)+"USED_SPACE_PERCENT", percent).commit();
	}
	public String getUsedSpacePercent(Context context) {
		return context.getSharedPreferences("solroza", 0).getString(getUserAccount(context)+"USED_SPACE_PERCENT","0");
	}
	
	/**
	 * The key goes through StringUtil.EncryptString before storage, and getPrivateKey applies
	 * UnEncryptString, so values must be written through this method for the getter to read them
	 * back. The admin key pair below works the same way under a different key.
	 */
	public void setPrivateKey(Context context,String key) {
		String keys = StringUtil.EncryptString(key);
		context.getSharedPreferences("solroza", 0).edit().putString("PRIVATE_KEY", keys).commit();
	}
	public String getPrivateKey(Context context) {
		String key = context.getSharedPreferences("solroza", 0).getString("PRIVATE_KEY","");
		return StringUtil.UnEncryptString(key);
	}
	
	public void setAdminPrivateKey(Context context,String key) {
		String keys = StringUtil.EncryptString(key);
		context.getSharedPreferences("solroza", 0).edit().putString("ADMIN_PRIVATE_KEY", keys).commit();
	}
	public String getAdminPrivateKey(Context context) {
		String keys = context.getSharedPreferences("solroza", 0).getString("ADMIN_PRIVATE_KEY","");
		return StringUtil.UnEncryptString(keys);
	}

	/**
	 * The plain and MD5 passwords use global keys, not per-account ones, and reset sets both to
	 * "".
	 */
	public void setPassword(Context context,String apwd){		
		context.getSharedPreferences("solroza", 0).edit().putString("PASSWORD", apwd).commit();		
	}

	public String getPassword(Context context){
		return context.getSharedPreferences("solroza", 0).getString("PASSWORD", "");
	}
	public void setMD5Password(Context context,String apwd){		
		context.getSharedPreferences("solroza", 0).edit().putString("PASSWORD_MD5", apwd).commit();		
	}
	public String getMD5Password(Context context){
		return context.getSharedPreferences("solroza", 0).getString("PASSWORD_MD5", "");
	}
	
	/**
	 * Falls back to the settings_storage_unkown string resource when nothing is stored for the
	 * account.
	 */
	public String getUserStorage(Context context) {
		return context.getSharedPreferences("solroza", 0).getString(
				getUserAccount(context)+"PREFERENCE_KEY_USED_STORAGE", context.getString(R.string.settings_storage_unkown));
	}

	/**
	 * The key is the account plus "PREF_FIRST_START". When ACCOUNT is empty it is the same key
	 * that isFirstStart and destroyFirstStart use, so the two flags then share one entry.
	 */
	public void setShowSettingsConfirm(Context context,boolean flag){
		context.getSharedPreferences("solroza", 0).edit().putBoolean(
				getUserAccount(context)+"PREF_FIRST_START", flag).commit();
	}
	public boolean showSettingsConfirm(Context context){
		return context.getSharedPreferences("solroza", 0).getBoolean(
				getUserAccount(context)+"PREF_FIRST_START", true);
	}
	
	/**
	 * Global flag that stays true until destroyFirstStart commits false.
	 */
	public  boolean isFirstStart(Context context){
		return context.getSharedPreferences("solroza", 0).getBoolean(
				"PREF_FIRST_START", true);
	}

	public void destroyFirstStart(Context context){
		context.getSharedPreferences("solroza", 0).edit().putBoolean(
				"PREF_FIRST_START", false).commit();
	}

	/**
	 * Uses the account string itself as the key. The result is true until destroyUsertStart has
	 * stored false for that account.
	 */
	public boolean isUserFirstStart(Context context){
		return context.getSharedPreferences("solroza", 0).getBoolean(
				getUserAccount(context), true);
	}

	public void destroyUsertStart(Context context){
		context.getSharedPreferences("solroza", 0).edit().putBoolean(
				getUserAccount(context), false).commit();
	}

	/**
	 * Stays true until destroynewfunction commits false. This flag is global.
	 */
	public boolean newFunction(Context context){
		return context.getSharedPreferences("solroza", 0).getBoolean(
				"newfunction", true);
	}

	public void destroynewfunction(Context context){
		context.getSharedPreferences("solroza", 0).edit().putBoolean(
				"newfunction", false).commit();
	}


	/**
	 * Defaults to true for an account that has no stored value.
	 */
	public boolean isSettPwd(Context context){
		return context.getSharedPreferences("solroza", 0).getBoolean(
				getUserAccount(context)+"PREF_KEY_SETED_PWD", true);
	}

	public void setPwdFlag(Context context,boolean flag){
		context.getSharedPreferences("solroza", 0).edit().putBoolean(
				getUserAccount(context)+"PREF_KEY_SETED_PWD", flag).commit();
	}

	/**
	 * Defaults to false, and reset writes false for the current account.
	 */
	public boolean isStaySignIn(Context context) {
		return context.getSharedPreferences("solroza", 0).getBoolean(getUserAccount(context)+"STAY_SIGNIN", false);
	}

	public void setStaySignIn(Context context,boolean flag) {
		context.getSharedPreferences("solroza", 0).edit().putBoolean(getUserAccount(context)+"STAY_SIGNIN", flag).commit();
	}

	/**
	 * Per-account folder id that returns "" when not stored. The public, sync, root and all-root
	 * folder ids below follow the same pattern.
	 */
	public String getReceivedDirId(Context context){
		return context.getSharedPreferences("solroza", 0).getString(
				getUserAccount(context)+"RECEIVED_DIR_ID", "");
	}

	public void setPublicDirId(Context context,String publicDirId){
		context.getSharedPreferences("solroza", 0).edit().putString(
				getUserAccount(context)+"PUBLIC_DIR_ID", publicDirId).commit();
	}

	public String getPublicDirId(Context context){
		return context.getSharedPreferences("solroza", 0).getString(
				getUserAccount(context)+"PUBLIC_DIR_ID", "");
	}
	public String getSyncDirId(Context context){
		return context.getSharedPreferences("solroza", 0).getString(
				getUserAccount(context)+"SYNC_DIR_ID", "");
	}

	/**
	 * Unlike the other id getters, returns null rather than "" when nothing is stored for the
	 * account.
	 */
	public String getUserId32(Context context) {
		return context.getSharedPreferences("solroza", 0).getString(
				getUserAccount(context)+"USR_ID_36", null);
	}

	public String getRootDirId(Context context) {
		return context.getSharedPreferences("solroza", 0).getString(
				getUserAccount(context)+"ROOT_DIR_ID", "");
	}

	public void setRootDirId(Context context,String rootDirId) {
		context.getSharedPreferences("solroza", 0).edit().putString(
				getUserAccount(context)+"ROOT_DIR_ID", rootDirId).commit();
	}

	public String getAllRootDirId(Context context) {
		return context.getSharedPreferences("solroza", 0).getString(
				getUserAccount(context)+"ALL_ROOT_DIR_ID", "");
	}

	public void setAllRootDirId(Context context,String allRootDirId) {
		context.getSharedPreferences("solroza", 0).edit().putString(
				getUserAccount(context)+"ALL_ROOT_DIR_ID", allRootDirId).commit();
	}


	public String getRegTime(Context context) {
		return context.getSharedPreferences("solroza", 0).getString(
				getUserAccount(context)+"REGTIME", "");
	}

	public String getRootDirMTime(Context context) {
		return context.getSharedPreferences("solroza", 0).getString(
				getUserAccount(context)+"ROOT_DIR_MTIME", "");
	}

	public void setRootDirMTime(Context context,String time) {
		context.getSharedPreferences("solroza", 0).edit().putString(
				getUserAccount(context)+"ROOT_DIR_MTIME", time).commit();
	}

	public String getRootDirCTime(Context context) {
		return context.getSharedPreferences("solroza", 0).getString(
				getUserAccount(context)+"ROOT_DIR_CTIME", "");
	}

	public void setRootDirCTime(Context context,String time) {
		context.getSharedPreferences("solroza", 0).edit().putString(
				getUserAccount(context)+"ROOT_DIR_CTIME", time).commit();
	}

	/**
	 * Stored as an int, and only exactly 1 counts as complete. A missing value (0) or any other
	 * number, such as 2, gives false.
	 */
	public boolean isSignupComplete(Context context) {
		return context.getSharedPreferences("solroza", 0).getInt(
				getUserAccount(context)+"PREF_SINGUP_COMPLETE", 0) == 1;
	}

	public void setCameraUpload(Context context,boolean flag){
		context.getSharedPreferences("solroza", 0).edit().putBoolean(
				getUserAccount(context)+"PREF_CAMERA_UPLOAD", flag).commit();
	}

	public boolean isCameraUpload(Context context) {
		return context.getSharedPreferences("solroza", 0).getBoolean(
				getUserAccount(context)+"PREF_CAMERA_UPLOAD", false);
	}
	public void setVideoUpload(Context context,boolean flag){
		context.getSharedPreferences("solroza", 0).edit().putBoolean(
				getUserAccount(context)+"PREF_VIDEO_UPLOAD", flag).commit();
	}

	public boolean isVideoUpload(Context context) {
		return context.getSharedPreferences("solroza", 0).getBoolean(
				getUserAccount(context)+"PREF_VIDEO_UPLOAD", false);
	}
	public void setBelow15StopBackup(Context context,boolean flag){
		context.getSharedPreferences("solroza", 0).edit().putBoolean(
				getUserAccount(context)+"PREF_BELOW_ELWCTRICITY_15_STOP_BACKUP", flag).commit();
	}

	public boolean isBelow15StopBackup(Context context) {
		return context.getSharedPreferences("solroza", 0).getBoolean(
				getUserAccount(context)+"PREF_BELOW_ELWCTRICITY_15_STOP_BACKUP", false);
	}
	public void setAutoBackup(Context context,boolean flag){
		context.getSharedPreferences("solroza", 0).edit().putBoolean(
				getUserAccount(context)+"PREF_AUTO_BACKUP", flag).commit();
	}

	public boolean isAutoBackup(Context context) {
		return context.getSharedPreferences("solroza", 0).getBoolean(
				getUserAccount(context)+"PREF_AUTO_BACKUP", false);
	}
	/**
	 * The per-account backup flags default differently: important upload and Wi-Fi-only default to
	 * true, while camera, video, low-battery stop and auto backup default to false.
	 */
	public void setImportantUpload(Context context,boolean flag){
		context.getSharedPreferences("solroza", 0).edit().putBoolean(
				getUserAccount(context)+"PREF_IMPORTANT_UPLOAD", flag).commit();
	}

	public boolean isImportantUpload(Context context) {
		return context.getSharedPreferences("solroza", 0).getBoolean(
				getUserAccount(context)+"PREF_IMPORTANT_UPLOAD", true);
	}
	public void setUseWifiOnly(Context context,boolean flag){
		context.getSharedPreferences("solroza", 0).edit().putBoolean(
				getUserAccount(context)+"PREF_USE_WIFI_ONLY", flag).commit();
	}

	public boolean isUseWifiOnly(Context context) {
		return context.getSharedPreferences("solroza", 0).getBoolean(
				getUserAccount(context)+"PREF_USE_WIFI_ONLY", true);
	}
	public void setBackPath(Context context,String path){
		context.getSharedPreferences("solroza", 0).edit().putString(
				getUserAccount(context)+"PREF_USE_BACK_PATH", path).commit();
	}

	/**
	 * When no path string is stored for the account, getDefaultPath is rebuilt on each call, so
	 * the default follows the current storage state and the resource labels.
	 */
	public String getBackPath(Context context) {
		return context.getSharedPreferences("solroza", 0).getString(
				getUserAccount(context)+"PREF_USE_BACK_PATH", getDefaultPath(context));
	}

	// Builds "name:path, name:path" from the default backup folders.
	public String getDefaultPath(Context context){
		List<String> array = new ArrayList<String>();
		Map<String, String> map = AppStateService.this.getDefaultPathMap(context);
		Set<String> set = map.keySet();
		for (String key : set) {
			array.add(key + ":" + map.get(key));
		}
		// Arrays.toString wraps the entries as "[a, b]", and the substring removes the brackets.
		// For example, one entry Music:/s/Music becomes "[Music:/s/Music]" and then
		// "Music:/s/Music", and an empty map gives "[]" and then "". HashMap iteration order is
		// unspecified, so the entry order can differ between calls.
		String backString = Arrays.toString(array.toArray(new String[0]));
		if(!"".equals(backString)){
			backString = backString.substring(1, backString.length() - 1);
		}
		return backString;
	}
	/**
	 * Returns an empty map when the external storage root is not available. The Documents entry is
	 * added only when that folder is also available. Keys are localized resource labels, so the
	 * default string depends on the device language.
	 */
	private Map<String,String> getDefaultPathMap(Context context){
		Map<String, String> map = new HashMap<String, String>();
		if(FileUtil.checkFolderAvailability(Environment.getExternalStorageDirectory())){
		 	 map.put(context.getString(R.string.settings_backup_path_download), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
			 map.put(context.getString(R.string.settings_backup_path_music), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());
			 map.put(context.getString(R.string.settings_backup_path_photo), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
			 map.put(context.getString(R.string.settings_backup_path_video), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath());
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents";
			if (FileUtil.checkFolderAvailability(new File(path))) {
				map.put(context.getString(R.string.settings_backup_path_doc), path);
			}
		}
		return map;
	}
	
	/**
	 * Splits the stored string on "," and each part on ":", then trims the space left by the ", "
	 * separator. For example, "Music:/s/Music, Photo:/s/Pic" maps Music to /s/Music and Photo to
	 * /s/Pic. A repeated name keeps its last path. A part without ':' throws
	 * ArrayIndexOutOfBoundsException, and text after a second ':' is dropped.
	 */
	public Map<String, String> getBackPathMap(Context context) {
	 	Map<String, String> map = new HashMap<String, String>();
	 	String backPath = getBackPath(context);
	 	if(!"".equals(backPath)) {
			String[] paths = backPath.split(",");
			for (String path : paths) {
				String[] p = path.split(":");
				map.put(p[0].trim(), p[1].trim());
			}
		}
	 	return map;
	 }

	/**
	 * The epoch fallback applies only while the key is absent. reset stores "", which is then
	 * returned as is.
	 */
	public String getLsmt(Context context) {
		return  context.getSharedPreferences("solroza", 0).getString(
				getUserAccount(context)+"PREFERENCE_KEY_LSMT", "1970-01-01T00:00:00Z");
	}
	public void setLsmt(Context context,String lsmt) {
		context.getSharedPreferences("solroza", 0).edit().putString(
				getUserAccount(context)+"PREFERENCE_KEY_LSMT",lsmt).commit();
	}
	/**
	 * Per-account value that defaults to "" and is set to "" by reset.
	 */
	public String getCumt(Context context) {
		return  context.getSharedPreferences("solroza", 0).getString(
				getUserAccount(context)+"PREFERENCE_KEY_CUMT", "");
	}
	public void setCumt(Context context,String cumt) {
		context.getSharedPreferences("solroza", 0).edit().putString(
				getUserAccount(context)+"PREFERENCE_KEY_CUMT",cumt).commit();
	}
	/**
	 * The passlock flag and both passcode values are global, not per account. reset sets the flag
	 * to false, the passcode to null and the remaining-tries value to "".
	 */
	public void setIfPasslock(Context context,boolean flag){
		context.getSharedPreferences("solroza", 0).edit().putBoolean(
				 "PREFERENCE_KEY_IFPASSLOCK", flag).commit();
	}

	public boolean getIfPasslock(Context context) {
		return context.getSharedPreferences("solroza", 0).getBoolean(
				 "PREFERENCE_KEY_IFPASSLOCK", false);
	}

	/**
	 * Storing null removes the entry, so getPASSCODESTR then returns its "" fallback.
	 */
	public void setPASSCODESTR(Context context,String op) {
		context.getSharedPreferences("solroza", 0).edit().putString(
				 "PREFERENCE_KEY_PASSCODESTR", op).commit();
	}
	public String getPASSCODESTR(Context context) {
		return context.getSharedPreferences("solroza", 0).getString(
				 "PREFERENCE_KEY_PASSCODESTR", "");
	}
	public void setPASSCODELeftTimes(Context context,String op) {
		context.getSharedPreferences("solroza", 0).edit().putString(
				 "PREFERENCE_KEY_PASSCODELEFTTIMES",op).commit();
	}
	public String getPASSCODELeftTimes(Context context) {
		return context.getSharedPreferences("solroza", 0).getString(
				 "PREFERENCE_KEY_PASSCODELEFTTIMES", "");
	}

	/**
	 * Per-account int that getBackupContactTime reads back, with 0 when unset.
	 */
	public void setBackUpContactTime(Context context,int hoursTime) {
		context.getSharedPreferences("solroza", 0).edit().putInt(
				getUserAccount(context)+"PREFERENCE_KEY_BACKUPCONTACTTIME", hoursTime).commit();
	}
	public int getBackupContactTime(Context context) {
		return context.getSharedPreferences("solroza", 0).getInt(
				getUserAccount(context)+"PREFERENCE_KEY_BACKUPCONTACTTIME", 0);
	}

	public void setContactNotifyFlag(Context context,int flag) {
		context.getSharedPreferences("solroza", 0).edit().putInt(
				getUserAccount(context)+"PREFERENCE_KEY_CONTACTNOTIFY_FLAG", flag).commit();
	}
	/**
	 * Defaults to 1 when no flag has been stored for the account.
	 */
	public int getContactNotifyFlag(Context context) {
		return context.getSharedPreferences("solroza", 0).getInt(
				getUserAccount(context)+"PREFERENCE_KEY_CONTACTNOTIFY_FLAG", 1);
	}

	/**
	 * The key joins the account, "RECYCLE_DIR_ID" and the shared folder id, so each shared folder
	 * has its own entry; for example, account "u1" and folder "f9" give "u1RECYCLE_DIR_IDf9".
	 */
	public void setSharedRecycleFolder(Context context,String shared_folder_id,String shared_recycle_folder){
		SharedPreferences.Editor editor = context.getSharedPreferences("solroza", 0).edit();
		editor.putString(getUserAccount(context)+"RECYCLE_DIR_ID"+shared_folder_id, shared_recycle_folder).commit();
	}

	/**
	 * Returns null when no recycle folder has been stored for that account and shared folder pair.
	 */
	public String getSharedRecycleFolder(Context context,String shared_folder_id){
		return context.getSharedPreferences("solroza", 0).getString(
				getUserAccount(context)+"RECYCLE_DIR_ID"+shared_folder_id, null);
	}

}
