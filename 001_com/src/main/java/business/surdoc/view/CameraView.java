/*
 * What a presenter needs from the camera page: its activity, starting activities with or without a
 * result, and closing.
 */
package business.surdoc.view;

import android.app.Activity;
import android.content.Intent;

/**
 * 拍照页面
 */
public interface CameraView {
    Activity getActivity();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    void finish();
}
