/*
 * Abstract base activity that installs a subclass-built custom action bar, mirrors titles into a
 * subclass-supplied title view, shows dialogs, toasts and permission requests, and slides title
 * and bottom bars in and out. onCreate configures the bar, then calls initPresenter, then stores
 * the application's startTime in lastVersion. onResume recreates the activity once startTime has
 * grown past that stored value. onResume also handles an ACTION_VIEW intent once: a file outside
 * the app's data directory is uploaded through the local store when the stay-signin preference is
 * set, and is otherwise copied to the import path.
 */
package business.surdoc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import business.solroza.dialog.BaseDialog;
import business.solroza.dialog.ErrorDialog;
import business.solroza.utils.FileUtils;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.ToastUtil;

import com.obnotro.bean3.Source;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseActivity extends RxAppCompatActivity {
    private final String tag = "BaseActivity";
    /**
     * Snapshot of SurApplication startTime, taken in onCreate and refreshed after a recreate;
     * onResume recreates while it is smaller than the current startTime.
     */
    protected long lastVersion = 0;

    protected abstract void initPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupActionBar calls the subclass hook createTitleBar, so that hook runs before
        // initPresenter.
        this.setupActionBar();
        this.initPresenter();
        this.lastVersion = SurApplication.getInstance().startTime;
    }

    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Without a support action bar nothing is configured, and createTitleBar is never called.
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.show();
        // A null result leaves the bar shown with no custom view.
        View baseActionBar = createTitleBar();
        if (baseActionBar != null) {
            actionBar.setCustomView(baseActionBar);
        }
    }

    /**
     * Keeps the framework title and the custom title view in step; getTitleView may return null,
     * in which case only the framework title changes.
     */
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleView = getTitleView();
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void showDialogFragment(BaseDialog dialog) {
        dialog.show(this.getFragmentManager(), dialog.getTag());
    }

    public void showErrorDialog(boolean show, Throwable throwable) {
        if (show) {
            // Nothing is shown when show is false or throwable is null; the dialog is added with
            // an empty tag.
            if (throwable == null) {
                return;
            }

            ErrorDialog.newInstance(throwable).show(getFragmentManager(), "");
        }
    }

    public void showMessage(String msg) {
        ToastUtil.showToast(this, msg);
    }

    public void showMessageRes(int res) {
        this.showMessage(getString(res));
    }


    @TargetApi(23)
    public void requestPermission(String permission, int request) {
        // Asks for a single permission; the answer is delivered to onRequestPermissionsResult with
        // the given request code.
        ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, request);
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void setTitle(int titleId) {
        super.setTitle(titleId);
        TextView titleView = getTitleView();
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    protected abstract TextView getTitleView();
    protected abstract View createTitleBar();
    public RxAppCompatActivity getLifecycleProvider() {
        return this;
    }

    /**
     * The bar is set GONE only when the slide-up animation ends, so it stays laid out while it
     * animates; a bar that is already GONE is left alone.
     */
    public void disAppearTitle(final View titleBar) {
        if (titleBar.getVisibility() == View.GONE) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_disappear_y_up);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Clearing first lets this animation replace any animation still running on the bar.
        titleBar.clearAnimation();
        titleBar.startAnimation(animation);
    }

    public void appearTitle(final View titleBar) {
        // During a running disappear animation the bar is still VISIBLE, so this call returns
        // early and the bar still ends up GONE.
        if (titleBar.getVisibility() == View.VISIBLE) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_appear_y_up);
        titleBar.clearAnimation();
        // Visibility is set before starting so the slide-in is drawn.
        titleBar.setVisibility(View.VISIBLE);
        titleBar.startAnimation(animation);
    }

    /**
     * Same flow as disAppearTitle, but slides the bar downward.
     */
    public void disAppearBottom(final View bottomBar) {
        if (bottomBar.getVisibility() == View.GONE) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_disappear_y_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomBar.clearAnimation();
        bottomBar.startAnimation(animation);
    }

    /**
     * Mirror of appearTitle for a bottom bar, using the downward animation.
     */
    public void appearBottom(final View bottomBar) {
        if (bottomBar.getVisibility() == View.VISIBLE) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_appear_y_down);
        bottomBar.clearAnimation();
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreate the activity if the application state changed after it was created
        if (lastVersion < SurApplication.getInstance().startTime) {
            // The recreate goes through a 1 ms delayed Observable instead of being called directly
            // inside onResume; the emitted value 100 is ignored.
            Observable.just((long) 100).delay(1, TimeUnit.MILLISECONDS).compose(RxUtils.computationMainTransformer())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            BaseActivity.this.recreate();
                            // Only this instance's field is updated here; the recreated instance
                            // takes its own snapshot in onCreate.
                            BaseActivity.this.lastVersion = SurApplication.getInstance().startTime;
                        }
                    });
        }
        String action = getIntent().getAction();
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            // Clearing the action means a later onResume on the same intent skips the import.
            getIntent().setAction(null);
            // Only the path component of the data URI is used as a file path.
            String path = Uri.parse(getIntent().getDataString()).getPath();
            String toPath = FileUtils.getImportPath();
            // A null path or one inside the app's own data directory is ignored.
            if (path == null || isInsideDataDir(path)) {
                return;
            }
            // With the stay-signin preference set, the file is uploaded with a Source built from
            // the login id and three empty strings; the Boolean result is ignored and errors go to
            // the error dialog.
            if (ServiceLocator.getInstance().getViewState().getPrefs().isStaySignin()) {
                File sourceFile=new File(path);
                List<File>filelist=new ArrayList<>();
                filelist.add(sourceFile);
                Source source=new Source(ServiceLocator.getInstance().getViewState().getLoginResult().getId(),"","","");
                ServiceLocator.getInstance().getLocalStore().uploadFiles(this,filelist,source)
                        .compose(RxUtils.<Boolean>computationMainTransformer()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showErrorDialog(true, throwable);
                    }
                });
            }else{
                try {
                    // Without it, the file is copied to the import path and an IOException is
                    // shown in the error dialog.
                    FileUtils.copyFile(path, toPath);
                } catch (IOException e) {
                    showErrorDialog(true, e);
                }
            }
        }
    }

    /**
     * Compares canonical paths, so symlinks and ".." segments are resolved first; e.g. with
     * dataDir /data/data/x, /data/data/x/../x/files/a resolves to /data/data/x/files/a and returns
     * true, while the separator suffix keeps /data/data/x2 from matching.
     */
    private boolean isInsideDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, it counts as inside, so onResume skips the file.
            return true;
        }
    }
}
