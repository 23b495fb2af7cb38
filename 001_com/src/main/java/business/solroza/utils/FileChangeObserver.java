/*
 * Watches one directory with Android's FileObserver for files that are closed after writing or
 * moved into it, and passes each file's full path to the listener. Names that are null or start
 * with "." are skipped. For write-close events, names ending in "tmp" and the name "temp_video"
 * are also skipped.
 */
package business.solroza.utils;

import android.os.FileObserver;

public class FileChangeObserver extends FileObserver {
    private String path;
    private FileObserverManager.FileChangeListener listener;

    public FileChangeObserver(String path, FileObserverManager.FileChangeListener listener) {
        // watch for files finished writing or moved into the directory
        super(path, FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO);
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void onEvent(final int event, final String localPath) {
        // Masks off flag bits outside ALL_EVENTS, such as the directory flag, so the switch
        // compares only the event kind.
        final int action = event & FileObserver.ALL_EVENTS;
        if (localPath == null || localPath.startsWith("."))
            return;
        // The event gives a name relative to the watched directory; joining it with "/" gives the
        // full path the listener uses as a map key. This assumes path has no trailing slash.
        String fullPath = path + "/" + localPath;
        switch (action) {
            case FileObserver.MOVED_TO:
                if (listener != null)
                    listener.onFileChanged(fullPath);
                break;
            case FileObserver.CLOSE_WRITE:
                // temporary files are ignored
                if (listener != null && !localPath.endsWith("tmp") && !"temp_video".equals(localPath))
                    listener.onFileChanged(fullPath);
                break;
        }
    }

    public String getPath() {
        return path;
    }
}
