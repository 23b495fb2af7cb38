/*
 * Plain holder for five backup settings read from prefs, compared by value so a presenter can tell
 * whether the settings changed.
 */
package business.surdoc.presenter3;

import java.util.Set;

public class SettingsState2 {
    private boolean wifiOnly;
    private boolean photos;
    private boolean videos;
    private boolean charging;
    /**
     * Filled from getAlbumBackupDir by SettingsPresenterImp.loadSettings; equals compares it with
     * Set.equals, so order does not matter.
     */
    private Set<String> selectedFolders;

    public boolean getCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public boolean getWifiOnly() {
        return wifiOnly;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public boolean getPhotos() {
        return photos;
    }

    public void setPhotos(boolean photos) {
        this.photos = photos;
    }

    public boolean getVideos() {
        return videos;
    }

    public void setVideos(boolean videos) {
        this.videos = videos;
    }

    public Set<String> getSelectedFolders() {
        return selectedFolders;
    }

    public void setSelectedFolders(Set<String> selectedFolders) {
        this.selectedFolders = selectedFolders;
    }

    /**
     * Equal only to another SettingsState2 with the same four flags and equal folder sets. A null
     * folder set on the argument throws NullPointerException, so both sides need one loaded.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SettingsState2)) {
            return false;
        }
        SettingsState2 s2 = (SettingsState2) obj;
        return s2.getWifiOnly() == this.getWifiOnly() &&
                s2.getPhotos() == this.getPhotos() &&
                s2.getVideos() == this.getVideos() &&
                s2.getCharging() == this.getCharging() &&
                s2.getSelectedFolders().equals(this.getSelectedFolders());
    }
}
