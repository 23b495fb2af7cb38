/*
 * SkinManager is a single instance made by init, which adds the assets loader as strategy 0 and
 * registers itself for activity lifecycle callbacks. As each activity is created, it puts a
 * SkinFactory on that activity's LayoutInflater if no factory is set yet. The factory records each
 * inflated view whose background or src points to a drawable, mipmap or color resource. A load
 * finds the package path on a background thread, then hands the result to the main thread through
 * the main-looper Handler, and only that posted runnable writes the skin fields, saves the choice
 * and re-applies drawables to the recorded views and to the window backgrounds of the tracked
 * activities. Views and activities are held by weak references: views are dropped during an apply
 * once collected, and activities are dropped when destroyed.
 */
package skin.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the skin library that the decompiler left under the obfuscated names a.a.* (not served): a small skin
 * manager. A skin is a package of resources (an APK, built like 002_surskinblack) whose path a loader strategy gives.
 * The manager opens it with an AssetManager on that path and serves its drawables, by the app's resource names
 * (type and entry), to the views that ask: the views of every activity's layouts, made through the added inflaters,
 * ask for their background and src again whenever the skin changes. The chosen skin is kept across starts.
 */
public class SkinManager implements Application.ActivityLifecycleCallbacks {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String PREFS = "skin-manager";
    private static final String KEY_NAME = "skin-name";
    private static final String KEY_STRATEGY = "skin-strategy";

    /** Called back on the main thread while a skin loads. */
    public interface SkinLoaderListener {
        void onStart();

        void onSuccess();

        void onFailed(String errMsg);
    }

    private static SkinManager instance;

    private final Application app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SparseArray<SkinSDCardLoader> strategies = new SparseArray<>();
    private final List<SkinLayoutInflater> inflaters = new ArrayList<>();
    private final List<SkinView> views = new ArrayList<>();
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    private boolean skinWindowBackgroundEnable = true;
    private Resources skinResources;
    private String skinPackageName;

    private SkinManager(Application app) {
        this.app = app;
        addStrategy(new SkinAssetsLoader());
        app.registerActivityLifecycleCallbacks(this);
    }

    public static SkinManager init(Application app) {
        if (instance == null) {
            instance = new SkinManager(app);
        }
        return instance;
    }

    public static SkinManager getInstance() {
        return instance;
    }

    public SkinManager addStrategy(SkinSDCardLoader loader) {
        strategies.put(loader.getType(), loader);
        return this;
    }

    public SkinManager addInflater(SkinLayoutInflater inflater) {
        inflaters.add(inflater);
        return this;
    }

    public SkinManager setSkinWindowBackgroundEnable(boolean enable) {
        skinWindowBackgroundEnable = enable;
        return this;
    }

    /** Loads the skin chosen last time, if one was. */
    public void loadSkin() {
        SharedPreferences prefs = prefs();
        String skinName = prefs.getString(KEY_NAME, "");
        if (!TextUtils.isEmpty(skinName)) {
            loadSkin(skinName, null, prefs.getInt(KEY_STRATEGY, SkinAssetsLoader.STRATEGY_ASSETS));
        }
    }

    /** Opens the skin package that the loader of this strategy finds for the name, in the background, then applies it. */
    public void loadSkin(final String skinName, final SkinLoaderListener listener, final int strategy) {
        if (listener != null) {
            listener.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Resources resources = null;
                String packageName = null;
                String error = null;
                try {
                    SkinSDCardLoader loader = strategies.get(strategy);
                    if (loader == null) {
                        throw new IllegalArgumentException("no skin loader of strategy " + strategy);
                    }
                    String path = loader.getSkinPath(app, skinName);
                    PackageInfo info = app.getPackageManager().getPackageArchiveInfo(path, 0);
                    if (info == null) {
                        throw new IllegalArgumentException("not a skin package: " + path);
                    }
                    AssetManager assets = AssetManager.class.newInstance();
                    AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, path);
                    Resources appResources = app.getResources();
                    resources = new Resources(assets, appResources.getDisplayMetrics(), appResources.getConfiguration());
                    packageName = info.packageName;
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final Resources loaded = resources;
                final String loadedPackage = packageName;
                final String failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            if (listener != null) {
                                listener.onFailed(failure);
                            }
                            return;
                        }
                        skinResources = loaded;
                        skinPackageName = loadedPackage;
                        prefs().edit().putString(KEY_NAME, skinName).putInt(KEY_STRATEGY, strategy).apply();
                        applySkin();
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
            }
        }).start();
    }

    /** Drops the skin: the views go back to the app's own drawables (on the main thread, as a load applies). */
    public void restoreDefaultTheme() {
        prefs().edit().remove(KEY_NAME).remove(KEY_STRATEGY).apply();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                skinResources = null;
                skinPackageName = null;
                applySkin();
            }
        });
    }

    /** The name of the skin in use, or "" for the app's own look. */
    public String getCurSkinName() {
        return prefs().getString(KEY_NAME, "");
    }

    /** The skin's drawable of the same type and name as the app's resource, or the app's own if the skin has none. */
    public Drawable getDrawable(Context context, int resId) {
        if (skinResources != null) {
            Resources resources = context.getResources();
            int skinId = skinResources.getIdentifier(resources.getResourceEntryName(resId),
                    resources.getResourceTypeName(resId), skinPackageName);
            if (skinId != 0) {
                return ResourcesCompat.getDrawable(skinResources, skinId, null);
            }
        }
        return ContextCompat.getDrawable(context, resId);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void applySkin() {
        for (Iterator<SkinView> it = views.iterator(); it.hasNext(); ) {
            if (!it.next().apply()) {
                it.remove();
            }
        }
        for (WeakReference<Activity> ref : activities) {
            if (ref.get() != null) {
                applyWindowBackground(ref.get());
            }
        }
    }

    private void applyWindowBackground(Activity activity) {
        if (!skinWindowBackgroundEnable) {
            return;
        }
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int resId = a.getResourceId(0, 0);
        a.recycle();
        if (isSkinnable(activity, resId)) {
            activity.getWindow().setBackgroundDrawable(getDrawable(activity, resId));
        }
    }

    private static boolean isSkinnable(Context context, int resId) {
        if (resId == 0) {
            return false;
        }
        try {
            String type = context.getResources().getResourceTypeName(resId);
            return type.equals("drawable") || type.equals("mipmap") || type.equals("color");
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    /** A view made from a layout, with the drawables it asks the skin for. */
    private final class SkinView {
        final WeakReference<View> view;
        final int backgroundId;
        final int srcId;

        SkinView(View view, int backgroundId, int srcId) {
            this.view = new WeakReference<>(view);
            this.backgroundId = backgroundId;
            this.srcId = srcId;
        }

        boolean apply() {
            View v = view.get();
            if (v == null) {
                return false;
            }
            if (backgroundId != 0) {
                v.setBackgroundDrawable(getDrawable(v.getContext(), backgroundId));
            }
            if (srcId != 0 && v instanceof ImageView) {
                ((ImageView) v).setImageDrawable(getDrawable(v.getContext(), srcId));
            }
            return true;
        }
    }

    /** Makes the views of an activity's layouts (through the added inflaters) and notes which drawables they ask for. */
    private final class SkinFactory implements LayoutInflater.Factory2 {
        private final Activity activity;

        SkinFactory(Activity activity) {
            this.activity = activity;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            if (name.equals("fragment")) {
                return null;
            }
            View view = null;
            for (SkinLayoutInflater inflater : inflaters) {
                if (view == null) {
                    view = inflater.createView(activity, parent, name, context, attrs);
                }
            }
            if (view == null) {
                view = createViewFromTag(name, context, attrs);
            }
            if (view != null) {
                int backgroundId = attrs.getAttributeResourceValue(ANDROID_NS, "background", 0);
                int srcId = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
                SkinView skinView = new SkinView(view, isSkinnable(context, backgroundId) ? backgroundId : 0,
                        isSkinnable(context, srcId) ? srcId : 0);
                if (skinView.backgroundId != 0 || skinView.srcId != 0) {
                    views.add(skinView);
                    if (skinResources != null) {
                        skinView.apply();
                    }
                }
            }
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }

        private View createViewFromTag(String name, Context context, AttributeSet attrs) {
            String[] prefixes = name.indexOf('.') >= 0 ? new String[]{""} : new String[]{"android.widget.", "android.view.", "android.webkit."};
            for (String prefix : prefixes) {
                try {
                    return (View) context.getClassLoader().loadClass(prefix + name)
                            .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
                } catch (Exception e) {
                    // not in this package: try the next
                }
            }
            return null;
        }
    }

    private void install(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (inflater.getFactory() == null) {
            inflater.setFactory2(new SkinFactory(activity));
        }
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        install(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        install(activity);
        activities.add(new WeakReference<>(activity));
        if (skinResources != null) {
            applyWindowBackground(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }
}
