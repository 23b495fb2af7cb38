/*
 * Shows an image in a crop view and uploads the cropped bitmap as a head picture. The presenter is
 * built from the image URL and a look-only flag in the intent, and it passes the image path back
 * through showData. OK shows progress, crops inside an Rx stream and hands the bitmap to the
 * presenter's uploadBitmap. In this class, only the stream's error handler hides the progress.
 */
package business.surdoc;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import business.surdoc.presenter3.HeadPicUploadPresenter;
import business.surdoc.presenter3.ImageUploadBase;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.solroza.view3.PasswordView;
import business.surdoc.view3.scissors.CropView;

import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

@UseRxBus
public class EditPicActivity extends BaseActivity implements
        View.OnClickListener , PasswordView{

    private TextView titleText;

    private View progressBar;
    private CropView cropView;
    /**
     * Typed as the ImageUploadBase abstraction; initPresenter fills it with a
     * HeadPicUploadPresenter.
     */
    private ImageUploadBase presenter;
    private Button rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pic);
        progressBar = findViewById(R.id.progressBar);
        cropView = (CropView) findViewById(R.id.photoView);
        presenter.showState();
    }

    @Override
    protected void initPresenter() {
        Bundle bundle = getIntent().getExtras();
        // BUNDLE_IS_ONLY_LOOK_UP is false when the extra is absent.
        presenter = new HeadPicUploadPresenter(this, bundle.getString("BUNDLE_IMG_URL"),bundle.getBoolean("BUNDLE_IS_ONLY_LOOK_UP",false));
    }

    @Override
    protected TextView getTitleView() {
        return titleText;
    }

    @Override
    protected View createTitleBar() {
        View titleBar = View.inflate(this, R.layout.path_title_bar, null);
        titleBar.findViewById(R.id.actionbar_back_Btn).setOnClickListener(this);
        titleText = (TextView) titleBar.findViewById(R.id.title_tv);
        titleText.setText(R.string.edit_head_pic);

        rightButton = (Button) titleBar.findViewById(R.id.right_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.ok);
        rightButton.setOnClickListener(this);
        return titleBar;
    }


    @Override
    public void showProgress(boolean show){
        Log.e("EditPicActivity", "showProgress:" + show);
        if (show) progressBar.setVisibility(View.VISIBLE);
        else progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_Btn:
                finish();
                break;
            case R.id.right_btn:
                // Progress goes up before the crop starts, so it covers both cropping and handing
                // off the upload.
                showProgress(true);
                    Observable.create(new ObservableOnSubscribe<Bitmap>() {
                        @Override
                        public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                            // A null crop emits nothing and only completes, so uploadBitmap is not
                            // called for it.
                            Bitmap bmp = cropView.crop();
                            if(bmp!=null) {
                                e.onNext(bmp);
                            }
                            e.onComplete();
                        }
                    }).compose(getLifecycleProvider().<Bitmap>bindUntilEvent(ActivityEvent.STOP))
                            .compose(RxUtils.<Bitmap>ioMainTransformer())
                            .subscribe(new Consumer<Bitmap>() {
                                @Override
                                public void accept(Bitmap bitmap) throws Exception {
                                    saveBitmap(bitmap);
                                }
                                public void saveBitmap(Bitmap bitmap) throws Exception{
                                    presenter.uploadBitmap(bitmap);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    Log.e("EditPicActivity", "crop or upload error", throwable);
                                    showProgress(false);
                                }
                            });
                break;
            default:
                break;
        }

    }

    @Override
    public void showData(ImageUploadBase.ImageUploadState data) {
        // The state's path is parsed as a URI string and loaded into the crop view.
        cropView.setImageURI(Uri.parse((data.getPath())));
    }
}
