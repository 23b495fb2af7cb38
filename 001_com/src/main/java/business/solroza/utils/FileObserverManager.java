/*
 * Keeps at most one started FileChangeObserver per path, in a map guarded by the manager's
 * monitor. Adding a path that is already watched is ignored, so its first listener stays. Removing
 * a path stops its observer and forgets it, and removing an unknown path does nothing.
 */
package business.solroza.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the folders of opened downloads; one observer a folder.
 */
public class FileObserverManager {

    public interface FileChangeListener {
        void onFileChanged(String fullPath);
    }

    private final Map<String, FileChangeObserver> observers = new HashMap<>();

    public synchronized void addWatch(String path, FileChangeListener listener) {
        if (observers.containsKey(path)) {
            return;
        }
        FileChangeObserver observer = new FileChangeObserver(path, listener);
        observers.put(path, observer);
        observer.startWatching();
    }

    public synchronized void removeWatch(String path) {
        FileChangeObserver observer = observers.remove(path);
        if (observer != null) {
            observer.stopWatching();
        }
    }
}
