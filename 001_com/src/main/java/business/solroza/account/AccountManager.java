/*
 * Keeps the signed-in user's state in two places: preference values in UserSettings, and one
 * BackupRecordEntity row per user in LocalDataStore. saveCredentials writes the preference values.
 * saveLoginResult and saveUserResult copy server results field by field into a row looked up by
 * e-mail. getLoginResult rebuilds a LoginResult from that row. The preference "account" value is
 * the key every read path passes to findUser, so it must equal the e-mail of a stored row before
 * getLoginResult, getJwt or isEncryptionEnabled can succeed. logout resets the store while that
 * key is still readable, and only then clears preferences.
 */
package business.solroza.account;

import business.surdoc.SurApplication;
import business.solroza.settings.UserSettings;
import business.solroza.account.store.LocalDataStore;
import business.solroza.utils.NetworkUtil;

import com.obnotro.bean3.LoginResult;
import com.obnotro.bean3.UsedSize;
import com.obnotro.bean3.UserResult;
import com.obnotro.storage.greenDao.BackupRecordEntity;

public class AccountManager {

    /**
     * Created once per manager. The getters hand out these same instances, so settings and rows
     * changed through them are seen by every method here.
     */
    UserSettings prefs;
    LocalDataStore dataStore;

    public AccountManager() {
        prefs = new UserSettings();
        dataStore = new LocalDataStore();
    }

    public LocalDataStore getDataStore() {
        return dataStore;
    }

    public UserSettings getPrefs() {
        return prefs;
    }

    public void logout() {
        // Runs before prefs.clear(), because resetUserData needs the current account to name the
        // parked download and upload tables.
        dataStore.resetUserData(this.prefs.getAccount());
        this.prefs.clear();
    }

    public String getToken() {
        // The token has no field of its own and lives in the phone-Android-id preference slot.
        // setToken writes the same slot.
        return this.prefs.getPhoneAndroidId();
    }

    public void setToken(String token) {
        prefs.setPhoneAndroidId(token);
    }

    public boolean isEncryptionEnabled() {
        // Goes through getLoginResult, so it needs a stored row for the current preference
        // account.
        LoginResult account = getLoginResult();
        return account.getEncryption();
    }

    public void saveCredentials(String loginAccount, String account, String password, String passwordMd5) {
        // loginAccount is what getAccount returns. account is the lookup key getJwt and
        // getLoginResult pass to findUser.
        this.prefs.setLoginAccount(loginAccount);
        this.prefs.setAccount(account);
        this.prefs.setPassword(password);
        this.prefs.setPasswordMd5(passwordMd5);
    }

    public String getAccount() {
        return this.prefs.getLoginAccount();
    }

    public String getJwt() {
        // The JWT is kept in the row's ownerId column by saveLoginResult. saveUserResult never
        // touches that column.
        String account = this.prefs.getAccount();
        BackupRecordEntity accountEntity = dataStore.findUser(account);
        return accountEntity.getOwnerId();
    }

    public void clearUsers() {
        dataStore.deleteAllUsers();
    }

    public void saveUserResult(UserResult data) {
        // An existing row is loaded and only the listed columns are overwritten. Columns this
        // method does not set (ownerId, bucketName, objectKey, sessionId) keep their stored
        // values.
        String userId = data.getEmail();
        BackupRecordEntity account = dataStore.findUser(userId);
        if(account == null) {
            account = new BackupRecordEntity();
        }

        // Each user field goes into an entity column with an unrelated name, and getLoginResult
        // reverses the same pairing. A change to one pairing must be made here, in saveLoginResult
        // and in getLoginResult.
        account.setFileName(data.getEmail());
        account.setUploadKey(data.getDepts());
        account.setLocalPath(data.getAddress());
        account.setRemotePath(data.getAvatarFileName());
        account.setFileMd5(data.getEmpNo());
        account.setMimeType(data.getId());
        account.setTotalSize(data.getMobile());
        account.setToken(data.getName());
        account.setBizType(data.getOrgs());
        account.setRegion(data.getPosition());
        account.setChunkUrl(data.getRealName());
        account.setCallbackUrl(data.getRootRecycleBinId());
        account.setExt1(data.getSex());
        account.setExt2(data.getTelephone());
        account.setCompleted(data.getEncryption());
        // getUsedSize() must be non-null. Its seven numbers are spread over time, byte and retry
        // columns.
        account.setCreateTime(data.getUsedSize().getAudioSize());
        account.setUploadedBytes(data.getUsedSize().getDocSize());
        account.setStartTime(data.getUsedSize().getOtherSize());
        account.setEndTime(data.getUsedSize().getPicSize());
        account.setLastModified(data.getUsedSize().getVideoSize());
        account.setExpireTime(data.getUsedSize().getTotalSpace());
        account.setRetryTimes(data.getUsedSize().getUsedSpace());
        account.setThumbUrl(data.getUserType());
        account.setTitle(data.getWeixinOpenId());
        account.setSubtitle(data.getWeixinPic());
        account.setDescription(data.getWeixinUsername());
        dataStore.updateUser(account);
    }

    public void saveLoginResult(LoginResult data) {
        // Unlike saveUserResult, this writes the JWT and key values, then stores the row with
        // insertOrReplace.
        String userId = data.getEmail();
        BackupRecordEntity account = dataStore.findUser(userId);
        if (account == null) {
            account = new BackupRecordEntity();
        }

        account.setFileName(data.getEmail());
        account.setUploadKey(data.getDepts());
        account.setLocalPath(data.getAddress());
        account.setRemotePath(data.getAvatarFileName());
        account.setFileMd5(data.getEmpNo());
        account.setMimeType(data.getId());
        account.setOwnerId(data.getJwt());
        account.setTotalSize(data.getMobile());
        account.setToken(data.getName());
        account.setBizType(data.getOrgs());
        account.setRegion(data.getPosition());
        account.setBucketName(data.getPrivateKey());
        account.setObjectKey(data.getPublicKeyX());
        account.setSessionId(data.getPublicKeyY());
        account.setChunkUrl(data.getRealName());
        account.setCallbackUrl(data.getRootRecycleBinId());
        account.setExt1(data.getSex());
        account.setExt2(data.getTelephone());
        account.setCompleted(data.getEncryption());
        account.setCreateTime(data.getUsedSize().getAudioSize());
        account.setUploadedBytes(data.getUsedSize().getDocSize());
        account.setStartTime(data.getUsedSize().getOtherSize());
        account.setEndTime(data.getUsedSize().getPicSize());
        account.setLastModified(data.getUsedSize().getVideoSize());
        account.setExpireTime(data.getUsedSize().getTotalSpace());
        account.setRetryTimes(data.getUsedSize().getUsedSpace());
        account.setThumbUrl(data.getUserType());
        account.setTitle(data.getWeixinOpenId());
        account.setSubtitle(data.getWeixinPic());
        account.setDescription(data.getWeixinUsername());
        dataStore.insertUser(account);
    }

    public void clearUserFiles(String userAccount) {
        // Renames the account's digest-named tables back to DOWNLOAD and UPLOAD, recreating them
        // when absent. clearDownloadTable and clearUploadTable do the reverse.
        dataStore.resetDownloadTable(userAccount);
        dataStore.resetUploadTable(userAccount);
    }

    public LoginResult getLoginResult() {
        // Builds a fresh LoginResult on every call. The row for the preference account must exist,
        // because its fields are read without a null check.
        String userId = this.prefs.getAccount();
        LoginResult data = new LoginResult();
        BackupRecordEntity account = dataStore.findUser(userId);

        data.setEmail(account.getFileName());
        data.setDepts(account.getUploadKey());
        data.setAddress(account.getLocalPath());
        data.setAvatarFileName(account.getRemotePath());
        data.setEmpNo(account.getFileMd5());
        data.setId(account.getMimeType());
        data.setJwt(account.getOwnerId());
        data.setMobile(account.getTotalSize());
        data.setName(account.getToken());
        data.setOrgs(account.getBizType());
        data.setPosition(account.getRegion());
        data.setPrivateKey(account.getBucketName());
        data.setPublicKeyX(account.getObjectKey());
        data.setPublicKeyY(account.getSessionId());
        data.setRealName(account.getChunkUrl());
        data.setRootRecycleBinId(account.getCallbackUrl());
        data.setSex(account.getExt1());
        data.setTelephone(account.getExt2());
        data.setEncryption(account.isCompleted());

        // UsedSize is reassembled from the same columns saveLoginResult filled. For example,
        // audioSize comes back from createTime.
        UsedSize usedSize = new UsedSize();
        usedSize.setAudioSize(account.getCreateTime());
        usedSize.setDocSize(account.getUploadedBytes());
        usedSize.setOtherSize(account.getStartTime());
        usedSize.setPicSize(account.getEndTime());
        usedSize.setVideoSize(account.getLastModified());
        usedSize.setTotalSpace(account.getExpireTime());
        usedSize.setUsedSpace(account.getRetryTimes());
        data.setUsedSize(usedSize);

        data.setUserType(account.getThumbUrl());
        data.setWeixinOpenId(account.getTitle());
        data.setWeixinPic(account.getSubtitle());
        data.setWeixinUsername(account.getDescription());
        return data;
    }

    public void setNetworkLimit(boolean useWifiOnly) {
        prefs.setUseWifiOnly(useWifiOnly);
        // Pushes the current network type into NetworkUtil's observer right away, so subscribers
        // re-evaluate with the new Wi-Fi-only setting.
        NetworkUtil.observeNetworkType().onNext(NetworkUtil.getNetworkType(SurApplication.getInstance()));
    }

    public void setSyncEnabled(boolean useNightMode) {
        prefs.setUseNightMode(useNightMode);
        // Besides storing the useNightMode preference, restarts the application's startTime at the
        // current clock.
        SurApplication.getInstance().startTime = System.currentTimeMillis();
    }
}
