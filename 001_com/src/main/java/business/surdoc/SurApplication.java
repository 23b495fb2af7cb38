/*
 * Application singleton that sets up process-wide services. It publishes itself in
 * attachBaseContext. In onCreate it relaxes file URI checks, prepares file logging and a log
 * service, hands its context to the library holder and applies the saved night mode. Heavier
 * set-up lives in public methods called from the start-up activity: the Fresco image pipeline, the
 * greenDAO session and the skin manager. The DAO session is then held here for the rest of the
 * app.
 */
package business.surdoc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import com.jd.solroza.SolrozaApplication;
import android.support.v7.app.AppCompatDelegate;

import business.solroza.utils.JwtImageFetcher;
import business.solroza.utils.SdCardSkinLoader;
import business.solroza.utils.ServiceLocator;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.obnotro.AppContextHolder;
import com.obnotro.storage.greenDao.DaoMaster;
import com.obnotro.storage.greenDao.DaoSession;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SurApplication extends SolrozaApplication {

    /**
     * Set in attachBaseContext, so getInstance returns null only before the base context is
     * attached.
     */
    private static SurApplication instance;

    private DaoSession daoSession;

    /**
     * Milliseconds since the epoch when onCreate ran; 0 until then.
     */
    public long startTime = 0L;

    public static SurApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Assigned here rather than in onCreate, so code running later in start-up already sees
        // the instance.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //启动计算
        startTime = System.currentTimeMillis();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().build());
        }

        setupLogger();

        initLibrary();

        // Runs at start-up, so the default night mode is set before any activity is created.
        setupNightMode();
    }

    private void setupNightMode() {
        boolean nightMode = ServiceLocator.getInstance().getViewState().getPrefs().isUseNightMode();
        AppCompatDelegate.setDefaultNightMode(nightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static String appDataPath;
    public static String logDir;

    private void setupLogger() {
        try {
            String state = Environment.getExternalStorageState();
            // File logging is set up only when external storage is mounted.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // 获取SDCard下日志文件保存路径
                StringBuilder sb = new StringBuilder();
                // Logs go into a logs subfolder of the app's external files directory.
                String dir = getExternalFilesDir(null)
                                + File.separator
                                + "logs";
                sb.append(dir);
                logDir = sb.toString();

                File fogPath = new File(logDir.toString());
                if (!fogPath.exists()) {
                    fogPath.mkdirs();
                }

                // 创建Logger对象
                int limit = 1000 * 1024 * 1024;
                int numLogFiles = 1;
                // The file name begins with the yyyy-MM-dd date, so each day writes to its own
                // file.
                sb.append(File.separator).append(createLogFileName());
                FileHandler fileHandler = new FileHandler(sb.toString(),
                        limit, numLogFiles, true);

                // The handler is attached to the global logger, whose level is then set to OFF, so
                // the logger discards every record.
                Logger logger = Logger.getGlobal();
                logger.addHandler(fileHandler);
                // 设置日志级别
                logger.setLevel(Level.OFF);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // The finally block runs even if file set-up threw. It starts LogServices only when
            // that service is not already running and storage is mounted.
            if (!isServiceRunning(LogServices.class.getName())){
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    Intent start = new Intent(this, LogServices.class);
                    startService(start);
                }
            }
        }
    }

    protected boolean isServiceRunning(String serviceName) {
        ActivityManager myManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        // Linear scan over the running services, returning true on the first class-name match.
        for (int i = 0; i < runningService.size(); i++) {
            if (serviceName.equals(runningService.get(i).service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String createLogFileName(){
        // A new SimpleDateFormat is made on each call and formats the current local date.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_solroza_test.log";
    }

    private void initLibrary() {
        AppContextHolder.setContext(this);
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void initFresco() {
        // A default pipeline is initialised first so its platform bitmap factory can be reused in
        // the custom config below.
        ImagePipelineFactory.initialize(SurApplication.getInstance());

        final ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(SurApplication.getInstance())
                .setBitmapsConfig(Bitmap.Config.ARGB_8888)
                .setDownsampleEnabled(true)
                .setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>(){

                    @Override
                    public MemoryCacheParams get() {
                        // 20971520 bytes is 20 MiB, capped at 100 entries, for the decoded bitmap
                        // cache; the eviction-queue and single-entry limits are left unbounded.
                        return new MemoryCacheParams(20971520,
                                100,
                                Integer.MAX_VALUE,
                                Integer.MAX_VALUE,
                                Integer.MAX_VALUE);
                    }
                })
                .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(SurApplication.getInstance())
                        .setMaxCacheSize(52428800L)
                        .setBaseDirectoryPath(getCacheDir()).setBaseDirectoryName("fresco").build())
                .setPlatformBitmapFactory(ImagePipelineFactory.getInstance().getPlatformBitmapFactory())
                .setNetworkFetcher(new JwtImageFetcher())
                .build();


        // This second initialisation installs the custom config built above.
        com.facebook.drawee.backends.pipeline.Fresco.initialize(SurApplication.getInstance(), imagePipelineConfig);
    }

    public void initGreenDao() {
        DaoMaster.UpgradeOpenHelper helper = new DaoMaster.UpgradeOpenHelper(SurApplication.getInstance(), "sur_db", null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Write-ahead logging is turned off; the version check is needed because this setter
            // exists only from Jelly Bean on.
            helper.setWriteAheadLoggingEnabled(false);
        }
        org.greenrobot.greendao.database.Database db = helper.getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        // Stored on the singleton so getDaoSession works for the rest of the process; it returns
        // null until this method has run.
        SurApplication.getInstance().setDaoSession(daoSession);
    }

    public void initNetwork() {
        // Sets up the skin manager with the SD card loader strategy and its view inflater, leaves
        // window backgrounds unskinned, then loads the current skin.
        skin.manager.SkinManager.init(SurApplication.getInstance())
                .addStrategy(new SdCardSkinLoader())
                .addInflater(new skin.manager.SkinAppCompatViewInflater())
                .setSkinWindowBackgroundEnable(false)
                .loadSkin();
    }
}
