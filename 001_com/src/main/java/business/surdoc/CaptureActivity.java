/*
 * Hosts a camera capture and hands the whole flow to a CaptureCallback chosen in initPresenter.
 * The output Uri, the start in onCreate, each result in onActivityResult and the cleanup in
 * onDestroy all go to that presenter. The activity itself only shows or hides a progress bar and
 * error dialogs when the presenter asks through CaptureView.
 */
package business.surdoc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import business.solroza.utils.FileUtils;
import business.surdoc.presenter3.CameraPresenterImp;
import business.surdoc.presenter3.CaptureCallback;
import business.surdoc.presenter3.CaptureUploadPresenter;
import business.surdoc.view.CaptureView;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;

import java.io.File;

/**
 * 拍照页面：用相机拍一张照片，然后交给 CameraPresenterImp（编辑头像），给了文件夹时交给 CaptureUploadPresenter（上传到该文件夹）
 */
public class CaptureActivity extends BaseActivity implements CaptureView {

    private CaptureCallback presenter;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solroza);
        // The progress bar is looked up before startCapture, so showProgress works if the
        // presenter calls it while starting.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        presenter.startCapture();
    }

    @Override
    protected void initPresenter() {
        // Default output path, used by the avatar flow and replaced below when a folder was
        // passed.
        Uri uri = Uri.fromFile(new File(FileUtils.createTempPicPath()));
        FileInfo folder = (FileInfo) getIntent().getSerializableExtra("BUNDLE_FOLDER");
        if (folder != null) {
            // Upload flow: the photo goes to the temp dir under a name like IMG_<current
            // millis>.jpg. The source extra is passed on as read, even if it is null.
            uri = Uri.fromFile(new File(FileUtils.getTempDir(), "IMG_" + System.currentTimeMillis() + ".jpg"));
            presenter = new CaptureUploadPresenter(this, folder, (Source) getIntent().getSerializableExtra("BUNDLE_SOURCE"), uri);
        } else {
            presenter = new CameraPresenterImp(this, uri);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code; no filtering happens here.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the presenter's cleanup is the last step.
        presenter.onCleanup();
    }

    @Override
    public android.app.Activity getActivity() {
        return this;
    }

    @Override
    public void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showError(boolean show, Throwable throwable) {
        showErrorDialog(show, throwable);
    }

    @Override
    protected TextView getTitleView() {
        // This page has no title bar, so both title hooks return null.
        return null;
    }

    @Override
    protected View createTitleBar() {
        return null;
    }
}
