/*
 * Declares the image upload contract, bitmap upload plus state display. It also holds a non-static
 * state holder with an image path and a compressed flag that can only be set and defaults to
 * false.
 */
package business.surdoc.presenter3;

import android.graphics.Bitmap;

public abstract class ImageUploadBase {
    public abstract void uploadBitmap(Bitmap bitmap);

    public abstract void showState();

    public class ImageUploadState {
        private String path;
        private boolean compressed = false;

        public void setCompressed(boolean compressed) {
            this.compressed = compressed;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
