/*
 * Plain holder for what a settings screen shows: avatar path, real name, used and total space, and
 * three boolean switches. Each field has a getter and setter that only read or assign it, with no
 * checks, conversion or notification, so whoever fills it must pass it on to the view.
 */
package business.surdoc.presenter3;

/**
 * What the settings page shows: the account, its space and the switches.
 */
public class SettingsState {
    private String avatarPath;
    private String realName;
    /**
     * Starts at -1 while totalSpace starts at 0, so a state that was never filled can be told
     * apart from one whose used space was set to zero; only the setter changes it.
     */
    private long usedSpace = -1;
    private long totalSpace;
    private boolean verified;
    private boolean nightMode;
    private boolean synced;

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public long getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(long usedSpace) {
        this.usedSpace = usedSpace;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    /**
     * @return Wi-Fi only
     */
    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * @return automatic backup on
     */
    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
