/*
 * Runs a photo capture: it starts the system camera so the image is written to the Uri given at
 * construction. On an OK result it opens EditPicActivity with that file and finishes the page. On
 * any other result it marks the capture cancelled and finishes. discardCapture deletes the written
 * photo and starts the camera again, but only when the last result was not a cancellation. The Uri
 * is turned into a java.io.File through URI.create, which needs an absolute file: URI.
 */
package business.surdoc.presenter3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import business.surdoc.EditPicActivity;
import business.surdoc.view.CameraView;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class CameraPresenterImp implements CaptureCallback {

    private CameraView view;
    /**
     * Holds the target Uri, which startCapture, discardCapture and openEditor all read as the
     * photo's location.
     */
    private CaptureState state;
    /**
     * Set to true when the camera returns a non-OK result and reset by startCapture; while it is
     * true, discardCapture neither deletes the photo nor starts the camera.
     */
    private boolean cancelled = false;

    /**
     * @param view 相机页面
     * @param uri  图片存储目标地址
     */
    public CameraPresenterImp(CameraView view, Uri uri) {
        this.view = view;

        state = new CaptureState();
        state.setUri(uri);
    }

    /**
     * 不保存
     *
     * @return 是否删除了照片并重新拍照
     */
    @Override
    public boolean discardCapture() {
        if (!cancelled) {
            File photoFile = new File(URI.create(state.getUri().toString()));
            if (photoFile.exists()) {
                photoFile.delete();
            }

            startCapture();

            return true;
        }

        return false;
    }

    @Override
    public void startCapture() {
        cancelled = false;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, state.getUri());
        // Request code 1 must match the check in onActivityResult, which opens the editor only for
        // that code.
        view.startActivityForResult(intent, 1);
    }

    /**
     * 打开编辑页面
     */
    public void openEditor() {
        List<File> fileList = new ArrayList<>();
        File photoFile = new File(URI.create(state.getUri().toString()));
        fileList.add(photoFile);

        Intent intent = new Intent(view.getActivity(), EditPicActivity.class);
        intent.putExtra("BUNDLE_IMG_URL", "file://" + state.getUri().getPath());
        view.startActivity(intent);

        view.finish();
    }

    @Override
    public void onCleanup() {

    }


    /**
     * 接收相机返回
     */
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                openEditor();
            }
        } else {
            cancelled = true;
            view.finish();
        }
    }
}
