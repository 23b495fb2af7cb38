/*
 * Takes a photo with the system camera into a preset Uri and uploads the resulting file.
 * startCapture launches the camera with request code 1. onActivityResult uploads on success and
 * finishes the view otherwise. uploadCapture sends the file through the local store and then moves
 * to UploadActivity. The captured flag is set by a non-OK result and cleared by each new capture,
 * and it decides whether discardCapture may delete and retake the photo.
 */
package business.surdoc.presenter3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import business.surdoc.UploadActivity;
import business.solroza.utils.ServiceLocator;
import business.surdoc.view.CaptureView;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;
import com.obnotro.exception.NetworkNotAllowException;
import com.obnotro.utils.RxUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class CaptureUploadPresenter implements CaptureCallback {

    private CaptureView view;
    private CaptureState state;
    /**
     * True only after a non-OK camera result; startCapture resets it to false.
     */
    private boolean captured = false;

    public CaptureUploadPresenter(CaptureView view, FileInfo info, Source source, Uri uri){
        this.view = view;
        state = new CaptureState();
        state.setFileInfo(info);
        state.setSource(source);
        state.setUri(uri);
    }

    @Override
    public boolean discardCapture() {
        if(!captured){
            // File(URI) accepts only absolute file: URIs, so the stored Uri must use that scheme
            // or this throws IllegalArgumentException.
            File file = new File(URI.create(state.getUri().toString()));
            if(file.exists()) file.delete();
            startCapture();
            return true;
        }
        return false;
    }

    @Override
    public void startCapture() {
        captured = false;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the image to the stored Uri, which uploadCapture
        // later reads as a File.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, state.getUri());
        view.startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including a cancel, finishes the view whatever the request code; an
        // OK result uploads only for request code 1.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    uploadCapture();
                    break;
                }
            }
        }else {
            captured = true;
            view.finish();
        }
    }

    @Override
    public void onCleanup() {
        
    }

    public void uploadCapture() {
        File file = new File(URI.create(state.getUri().toString()));
        List<File> files = new ArrayList<>();
        files.add(file);

        // Progress is shown on subscribe. Completion and NetworkNotAllowException both open
        // UploadActivity and close this view, while any other error shows an error and keeps the
        // view open.
        ServiceLocator.getInstance().getLocalStore()
                .uploadFiles(view.getActivity(), files, state.getSource())
                .compose(RxUtils.<Boolean>computationMainTransformer())
                .subscribe(new Consumer<Boolean>() {
                    // Nothing is done per emitted value; the outcome is handled in the error and
                    // completion callbacks.
                    @Override
                    public void accept(Boolean returnValue) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.showProgress(false);

                        if (throwable instanceof NetworkNotAllowException) {
                            Intent intent = new Intent(view.getActivity(), UploadActivity.class);
                            view.startActivity(intent);
                            view.finish();
                        } else {
                            view.showError(true, throwable);
                        }
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        view.showProgress(false);

                        Intent intent = new Intent(view.getActivity(), UploadActivity.class);
                        view.startActivity(intent);
                        view.finish();
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        view.showProgress(true);
                    }
                });
    }
}
