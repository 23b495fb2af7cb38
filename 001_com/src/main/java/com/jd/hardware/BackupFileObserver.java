/*
 * Watches one folder for files that finish being written or are moved in, and passes each such
 * file's full path to a change listener. The folder and listener are fixed at construction, and
 * events only arrive after startWatching has been called.
 */
package com.jd.hardware;

import android.os.FileObserver;

public class BackupFileObserver extends FileObserver {
    private String folder;
    private OsStatusMonitor.IFileChangeListener listener;

    public BackupFileObserver(String folder, OsStatusMonitor.IFileChangeListener listener) {
        super(folder, FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO);
        this.folder = folder;
        this.listener = listener;
    }

    @Override
    public void onEvent(int event, String fileName) {
        // Keeps only the low event bits, so flag bits set above them don't stop the switch from
        // matching CLOSE_WRITE or MOVED_TO.
        final int mask = 0xFFF;
        event = event & mask;
        if(fileName==null || fileName.startsWith("."))
            return;

        String path = folder + "/" + fileName;
        switch (event) {
            case CLOSE_WRITE:
                if (listener != null){
                    // skip temporary files
                    if(fileName.endsWith("tmp") || "temp_video".equals(fileName)) {
                        break;
                    }
                    listener.onFileChanged(path);
                }
                break;
            case MOVED_TO:
                if (listener != null){
                    listener.onFileChanged(path);
                }
                break;
            default:
                break;
        }
    }

    public String getFolder() {
        return folder;
    }

    public OsStatusMonitor.IFileChangeListener getListener() {
        return listener;
    }
}
