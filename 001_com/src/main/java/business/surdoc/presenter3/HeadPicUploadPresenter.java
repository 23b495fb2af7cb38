/*
 * Uploads a bitmap as the user's head picture. uploadBitmap writes the bitmap to a temporary PNG,
 * wraps it in a FileRequestBody and posts it through Api3Manager.uploadPic. On a result it shows a
 * success message and finishes the view; on an error it shows a dialog. showState passes the path
 * and compressed flag, both fixed at construction, to the view.
 */
package business.surdoc.presenter3;

import android.graphics.Bitmap;

import business.surdoc.R;
import business.solroza.api.Api3Manager;
import business.solroza.utils.FileUtils;
import business.solroza.view3.PasswordView;

import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.PicInfo;
import com.obnotro.upload.FileRequestBody;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HeadPicUploadPresenter extends ImageUploadBase {

    private PasswordView view;
    private ImageUploadState state;

    public HeadPicUploadPresenter(PasswordView view, String path, boolean compressed) {
        this.view = view;
        state = new ImageUploadState();
        state.setPath(path);
        state.setCompressed(compressed);
    }

    @Override
    public void uploadBitmap(Bitmap bitmap) {
        // Progress is shown before the stream is built rather than on subscribe, so every terminal
        // callback below has to hide it.
        view.showProgress(true);
        Observable.just(bitmap)
                .map(new Function<Bitmap, RequestBody>() {
                    @Override
                    public RequestBody apply(Bitmap bitmap) throws Exception {
                        // A fresh temp path is requested from FileUtils for each upload, and the
                        // bitmap is saved there before the body is built.
                        String path = FileUtils.createTempPicPath();
                        FileUtils.saveBitmap(path, bitmap);

                        // The progress listener ignores progress and never reports stopped, so the
                        // upload cannot be cancelled through it.
                        return new FileRequestBody(new File(path), MediaType.parse("image/png"),
                                new FileRequestBody.FileProgressListener() {
                                    @Override
                                    public void onProgress(long progress, long total, boolean done) {

                                    }

                                    @Override
                                    public boolean isStopped() {
                                        return false;
                                    }
                                }
                        );
                    }
                })
                .flatMap(new Function<RequestBody, ObservableSource<HttpResult<PicInfo>>>() {
                    @Override
                    public ObservableSource<HttpResult<PicInfo>> apply(RequestBody requestBody) throws Exception {
                        // flatMap turns the single request body into the server call, whose
                        // HttpResult carries PicInfo.
                        return Api3Manager.uploadPic(requestBody);
                    }
                })
                .compose(view.getActivity().<HttpResult<PicInfo>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<HttpResult<PicInfo>>ioMainTransformer())
                .subscribe(new Consumer<HttpResult<PicInfo>>() {
                    @Override
                    public void accept(HttpResult<PicInfo> result) throws Exception {
                        view.showMessageRes(R.string.upload_head_pic_success);
                        view.showProgress(false);
                        view.finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.showProgress(false);
                        view.showErrorDialog(true, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        view.showProgress(false);
                    }
                });
    }

    @Override
    public void showState() {
        view.showData(state);
    }
}
