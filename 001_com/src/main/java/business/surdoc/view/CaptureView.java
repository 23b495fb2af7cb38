/*
 * Adds a progress indicator and an error display to the camera page.
 */
package business.surdoc.view;

/**
 * 拍照上传页面
 */
public interface CaptureView extends CameraView {
    void showProgress(boolean show);

    void showError(boolean show, Throwable throwable);
}
