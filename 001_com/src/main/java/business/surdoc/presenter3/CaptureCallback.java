/*
 * Declares the camera-capture contract: start a capture, discard and retake it, route the activity
 * result, and clean up afterwards.
 */
package business.surdoc.presenter3;

import android.content.Intent;
import android.net.Uri;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;

public interface CaptureCallback {

    boolean discardCapture();

    void startCapture();

    void onActivityResult(int requestCode, int resultCode, Intent data);
    
    void onCleanup();

    /**
     * Holds the capture target: the file info (write-only here), the upload source and the output
     * Uri that the camera writes to.
     */
    class CaptureState{
        private FileInfo fileInfo;
        private Source source;
        private Uri uri;

        public void setFileInfo(FileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }

        public Source getSource() {
            return source;
        }

        public void setSource(Source source) {
            this.source = source;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }
    }
}
