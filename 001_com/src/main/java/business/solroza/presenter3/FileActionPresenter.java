/*
 * Declares the operations a file-action presenter offers: start, stop, load, select a position and
 * handle an activity result. It also nests FileState, a mutable holder that pairs one file's info
 * and source with a checked flag, a my-share-root flag, size-limit info and a size. FileState is a
 * plain bean: each setter stores its value as given and each getter returns it unchanged, so any
 * check on these values has to happen in the callers.
 */
package business.solroza.presenter3;

import android.content.Intent;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.LimitSizeInfo;
import com.obnotro.bean3.Source;

public interface FileActionPresenter {

    void start();

    void stop();

    void load();

    void select(int position);

    void handleResult(int requestCode, int resultCode, Intent data);

    /**
     * Static because it is nested in an interface, so a FileState can be created without any
     * presenter instance.
     */
    class FileState {

        private Source source;
        private FileInfo fileInfo;
        private boolean checked, myShareRoot;
        private LimitSizeInfo limitSizeInfo;
        /**
         * Defaults to 0 until setFileSize is called. Likewise checked and myShareRoot start false
         * and the object fields start null.
         */
        private long fileSize;

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean isMyShareRoot() {
            return myShareRoot;
        }

        public void setMyShareRoot(boolean myShareRoot) {
            this.myShareRoot = myShareRoot;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public LimitSizeInfo getLimitSizeInfo() {
            return limitSizeInfo;
        }

        public void setLimitSizeInfo(LimitSizeInfo limitSizeInfo) {
            this.limitSizeInfo = limitSizeInfo;
        }

        public FileInfo getFileInfo() {
            return fileInfo;
        }

        public void setFileInfo(FileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }

        public Source getSource() {
            return source;
        }

        public void setSource(Source source) {
            this.source = source;
        }
    }
}
