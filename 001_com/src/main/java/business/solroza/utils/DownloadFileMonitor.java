/*
 * Tracks local files that have been opened and records in a map whether each one was changed on
 * disk. addFile stores the path with status 0 and watches its parent directory through
 * FileObserverManager, with this object as the listener. onFileChanged then sets status 1 for
 * paths already in the map. dropSyncFile and removeFile drop the entry and the directory watch.
 * addFile and dropSyncFile also save the path and status to user settings as an OpenFileInfo. A
 * static enabled flag makes every public method return at once when it is false.
 */
package business.solroza.utils;

import android.util.Log;

import business.solroza.settings.UserSettings;
import business.solroza.account.store.LocalDataStore;
import business.solroza.download.DownloadController;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadFileMonitor implements FileObserverManager.FileChangeListener {

    /**
     * Static, so the flag is shared by every instance.
     */
    private static boolean enabled = true;
    public FileObserverManager monitor;
    /**
     * Maps a local path to a status code; the shown code writes 0 when a file is added, 1 when it
     * is changed and 4 when it is dropped.
     */
    private ConcurrentHashMap<String, Integer> changes;
    private LocalDataStore localStore;
    private UserSettings settings;
    private DownloadController downloadController;

    public DownloadFileMonitor() {
        monitor = new FileObserverManager();
        changes = new ConcurrentHashMap<>();
        localStore = ServiceLocator.getInstance().getViewState().getDataStore();
        downloadController = ServiceLocator.getInstance().getFileStore();
        settings = ServiceLocator.getInstance().getViewState().getPrefs();
    }

    public ConcurrentHashMap<String, Integer> getChanges() {
        return changes;
    }

    /**
     * This loop removes entries from the map it is iterating. ConcurrentHashMap's entry-set
     * iterator is weakly consistent, so this does not throw ConcurrentModificationException.
     */
    public void clearChanges() {
        Set<Map.Entry<String, Integer>> entrySet = changes.entrySet();
        if (entrySet != null) {
            Log.e("DownloadFileMonitor", "clearChanges" + entrySet.size());
            for (Map.Entry<String, Integer> entry : entrySet) {
                Log.e("DownloadFileMonitor", "clearChanges" + entry.getKey());
                removeFile(entry.getKey());
            }
        } else {
            Log.e("DownloadFileMonitor", "clearChanges" + entrySet);
        }
    }

    public void addFile( String localPath) {
        if (!enabled)
            return;
        Log.e("DownloadFileMonitor", "addFile2Observer:" + localPath);
        changes.put(localPath, 0);
        // The watch is on the whole parent directory, so events arrive for every file in it;
        // onFileChanged filters them by the tracked path.
        monitor.addWatch(getParentPath(localPath), this);
        settings.setOpenFile(new OpenFileInfo(localPath,0));
    }

    public void  dropSyncFile( String localPath) {
        if (!enabled)
            return;
        Log.e("DownloadFileMonitor", "dropSyncFile:" + localPath);
        // removeFile deletes this entry right away, so afterwards the status 4 remains only in the
        // OpenFileInfo saved to settings.
        changes.put(localPath, 4);
        removeFile(localPath);
        settings.setOpenFile(new OpenFileInfo(localPath,4));
    }

    public void removeFile( String localPath) {
        if (!enabled)
            return;
        Log.e("DownloadFileMonitor", "removeFileFromObserver:" + localPath);
        changes.remove(localPath);
        monitor.removeWatch(getParentPath(localPath));
    }

    /**
     * File.getParentFile returns null for a bare name with no separator, such as "a.txt", so such
     * a path makes this throw NullPointerException.
     */
    private String getParentPath(String localPath) {
        File file = new File(localPath);
        return file.getParentFile().getAbsolutePath();
    }


    @Override
    public void onFileChanged(String fullPath) {
        if (!enabled)
            return;

        Log.e("DownloadFileMonitor", "onFileChanged:" + fullPath);
        // only files already tracked are marked as changed
        if (changes.containsKey(fullPath)) {
            // Any status from 0 to 5 becomes 1 (changed); a status outside that range, for example
            // 7, is left as it is.
            Integer status = changes.get(fullPath);
            if (status != null) {
                switch (status) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        changes.put(fullPath, 1);
                        break;
                }
            } else {
                changes.put(fullPath, 1);
            }
        }
    }
}
