/*
 * Boots the app store process. onCreate stores the application context and package name in static
 * fields. Then, only when the running process name matches the package name or cannot be found, it
 * runs initAllComponents and queues the StoreService start. initAllComponents calls its setup
 * steps in a fixed order on the calling thread and hands later work (Crab setup at one device
 * level, upgrade and account work, service starts) to AppStore as SyncTask subclasses that hold
 * the application. The screen pass writes the odd-named AppConfig fields that updateDisplayConfig
 * maps to pageIndex and pageSize, and the memory callbacks trim the ImageLoader singleton.
 */
package com.baidu.androidstore;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.badpx.webp.support.WebpDecoder;
import com.baidu.adsbusiness.manager.AdsConfigManager;
import com.baidu.androidstore.ads.popupwindow.PopupWindowHelper;
import com.baidu.androidstore.appmanager.PackageStateReceiver;
import com.baidu.androidstore.clean.stat.TaskExecutor;
import com.baidu.androidstore.clean.ui.fastclean.FastCleanManager;
import com.baidu.androidstore.downloads.provider.DownloadReceiver;
import com.baidu.androidstore.downloads.provider.DownloadService;
import com.baidu.androidstore.entrance.EntranceManager;
import com.baidu.androidstore.entrance.alertwindow.AlertWindowManager;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.service.MoboBackgroundReceiver;
import com.baidu.androidstore.service.StoreReceiver;
import com.baidu.androidstore.service.StoreService;
import com.baidu.androidstore.startup.CrashHandler;
import com.baidu.androidstore.startup.StatusMonitor;
import com.baidu.androidstore.startup.StrictModeHelper;
import com.baidu.androidstore.startup.task.SyncTask;
import com.baidu.androidstore.startup.task.TaskScheduler;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatisticsReceiver;
import com.baidu.androidstore.statistics.performance.StartupStat;
import com.baidu.androidstore.upgrade.UpgradeManager;
import com.baidu.androidstore.upgrade.compat.Compat91MMHelper;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.ChannelUtil;
import com.baidu.androidstore.utils.ContextHelper;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.ImageRotateUtils;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.crabsdk.CrabSDK;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;
import java.util.List;

/**
 * App Store Application.
 */
public class StoreApplication extends Application {

    /**
     * Wall-clock milliseconds, taken as the very first step of onCreate before any other setup.
     */
    private static long startTime;

    /**
     * Set in onCreate before super.onCreate and every init step, so static callers can reach it
     * during startup; onTerminate sets it back to null.
     */
    private static Context appContext;
    private static String packageName;

    /**
     * Matches this process's pid against ActivityManager's running process list and returns that
     * entry's name; it returns null when the list is null or has no entry with this pid, and
     * onCreate treats null as the main process.
     */
    private String getRunningProcessName(Context context) {
        // get the pid of this application
        int pid = android.os.Process.myPid();
        // get the activity manager
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Update pageIndex and pageSize from the screen metrics.
     */
    public static void updateDisplayConfig(boolean isLand) {
        // Bands on AppConfig.scrollY, which initScreenMetrics sets to the mean of xdpi and ydpi;
        // bounds are half-open, so 200 falls in the second band. Example: xdpi 320 and ydpi 320
        // give 320, inside [268, 378), so pageIndex is 12 when isLand is true and 2 otherwise.
        // Each lower bound repeats what the previous branch already excluded.
        if (AppConfig.scrollY < 200f) {
            AppConfig.pageIndex = (isLand ? 14 : 4);
        } else if (AppConfig.scrollY >= 200f && AppConfig.scrollY < 268f) {
            AppConfig.pageIndex = (isLand ? 13 : 3);
        } else if (AppConfig.scrollY >= 268f && AppConfig.scrollY < 378f) {
            AppConfig.pageIndex = (isLand ? 12 : 2);
        } else {
            AppConfig.pageIndex = (isLand ? 11 : 1);
        }

        // Bands on AppConfig.startIndex, the screen width in pixels from initScreenMetrics: width
        // 720 falls in [720, 1080) and gives pageSize 12, width 1080 gives 11, and anything under
        // 480 gives 14. isLand has no effect on this half.
        if (AppConfig.startIndex < 480) {
            AppConfig.pageSize = 14;
        } else if (AppConfig.startIndex >= 480 && AppConfig.startIndex < 720) {
            AppConfig.pageSize = 13;
        } else if (AppConfig.startIndex >= 720 && AppConfig.startIndex < 1080) {
            AppConfig.pageSize = 12;
        } else {
            AppConfig.pageSize = 11;
        }

    }

    /**
     * Get Application's Context
     * 
     * @return Return the Resource's context
     */
    public static Context getAppContext() {
        // Null before onCreate has run and after onTerminate.
        return appContext;
    }

    /**
     * Get application's package name
     * 
     * @return Return the app package name
     */
    public static String getAppPackageName() {
        return packageName;
    }

    /**
     * Initialize the screen metrics
     */
    @SuppressLint("DefaultLocale")
    private void initScreenMetrics() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills the metrics from the default display: pixel sizes, density and per-axis dpi.
        wm.getDefaultDisplay().getMetrics(metrics);

        AppConfig.startIndex = metrics.widthPixels;
        AppConfig.endIndex = metrics.heightPixels;
        AppConfig.scrollX = metrics.density;
        AppConfig.scrollY = (metrics.xdpi + metrics.ydpi) / 2f;
        // Always passes true, so pageIndex gets its value from the isLand column (11 to 14).
        updateDisplayConfig(true);
    }

    /**
     * Initialize the application locale
     */
    private void initPlatformUtils() {
        getApplicationContext();

        // Initialize the application locale.
        LocaleManager.applyLocale(getApplicationContext());
    }

    /**
     * Initialize the crash handler and the Crab SDK.
     */
    private void initCrashHandler() {
        CrashHandler.getInstance().init(getApplicationContext());

        int level = TaskScheduler.getDeviceLevel();
        // At device level 14 the same Crab calls run later as a background task
        // (CrashReportInitTask). Other levels run them inline.
        if (level == 14) {
            AppStore.postBackgroundTask(new CrashReportInitTask(this, "initCrashCatchHandler"));
        } else {
            // Init Crab SDK for catching crash log.
            CrabSDK.setUid(DeviceUtils.getUuid(getApplicationContext()));
            // setUid comes before init here, as in CrashReportInitTask, and the user name reuses
            // the same device UUID.
            CrabSDK.init(this, "YOUR_CRAB_APP_KEY");
            CrabSDK.setUserName(DeviceUtils.getUuid(getApplicationContext()));
            CrabSDK.setChannel(ChannelUtil.getChannel(getApplicationContext()));
        }
    }

    /**
     * Initialize the HttpManager and UserManager
     */
    private void initUserManager() {

        // Initialize the context in HttpManager
        HttpTaskManager manager = HttpTaskManager.getInstance();
        // Runs on the calling thread during onCreate, as do the response cache and app manager
        // setup, before the remaining user work is queued.
        manager.initContext(getApplicationContext());

        AppStore.initResponseCache(getApplicationContext());

        // Initialize the Application Manager
        AppStore.initAppManager(getApplicationContext());

        // UserManagerInitTask runs the upgrade check, account reload, session start and
        // Compat91MMHelper upgrade later, outside this call.
        AppStore.postBackgroundTask(new UserManagerInitTask(this, "initUserManager"));
    }

    /**
     * Initialize the DataManager
     */
    private void initDataManager() {

        // Initialize the application context in StatusMonitor.
        StatusMonitor statusMonitor = StatusMonitor
                .getInstance(getApplicationContext());
        // Registered here and unregistered again in onTerminate.
        statusMonitor.register();
    }

    /**
     * Init the ImageLoader
     */
    private void initImageLoader() {
        // true goes to BaseImageDecoder as its logging flag.
        RotatingImageDecoder imageDecoder = new RotatingImageDecoder(this, true);
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so a 100x100 bitmap takes
        // 20000 bytes rather than 40000; it has no alpha channel.
        DisplayOptions defaultOptions = new DisplayOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Uses FIFO and the value 20971520, which is 20 × 1024 × 1024, with the rotating decoder
        // from RotatingImageDecoder.
        ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO)
                .memoryCacheSize(20971520)
                .imageDecoder(imageDecoder)
                .imageDownloader(new com.nostra13.universalimageloader.core.PackageIconDownloader(getApplicationContext()))
                .defaultDisplayImageOptions(defaultOptions.toImageOptions()).build();
        ImageLoader.getInstance().init(imageLoaderConfig);
    }

    private void initWebpSupport() {
        WebpDecoder.init();
    }

    private void initFileSupport() {
        UiUtils2.initFonts(this);
    }

    /**
     * DownloadServiceStartTask starts DownloadService when AppStore runs it.
     */
    private void scheduleDownloadService() {
        // After on create, start the downloads service.
        AppStore.postTaskAfterDefaultDelay(new DownloadServiceStartTask(this, "startDownloadService"));
    }

    private void initAllComponents() {
        // Runs first, so the later steps in this method run under whatever StrictModeHelper sets.
        StrictModeHelper.enable();

        // Screen metrics go in before the other steps, so AppConfig's display fields hold values
        // before anything later runs.
        initScreenMetrics();

        initCrashHandler();

        // Initialize the application locale.
        initPlatformUtils();

        initUserManager();

        initImageLoader();

        initDataManager();

        // Re-enable the receivers that were disabled.
        disableUnusedReceivers();

        // Since Android 8 the package broadcasts reach only receivers registered at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The three package actions share one filter; the "package" data scheme is needed
            // because these broadcasts carry a package: URI, and a filter with actions only would
            // not match them.
            IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
            packages.addAction(Intent.ACTION_PACKAGE_REPLACED);
            packages.addDataScheme("package");
            // Registered on the application with no matching unregister, so it stays registered
            // for the life of the process.
            registerReceiver(new PackageStateReceiver(), packages);
        }

        initWebpSupport();

        initFileSupport();

        scheduleDownloadService();

        // Storage and junk alerts (alarms, notifications) of the cleaner.
        FastCleanManager.getInstance().init(this);

        // The floating alert bubble, the ads-business tracking config (then refreshed daily), and
        // the popup ads' quiet period after install, daily cap reset and service restart alarms
        // (the unlock starts their service).
        AlertWindowManager.getInstance().start();
        AdsConfigManager.getInstance(this).scheduleConfigRequest();
        PopupWindowHelper.setEnabled(this, true);
    }

    /**
     * Package-private and final so that StoreServiceStartTask can call it.
     */
    final void startStoreService() {
        startService(new Intent(getApplicationContext(), StoreService.class));
    }

    /**
     * Re-enable the app's receivers that were disabled and report which ones.
     */
    public void disableUnusedReceivers() {
        // Each receiver gets the same check: only a component whose setting reads
        // COMPONENT_ENABLED_STATE_DISABLED is switched to ENABLED, and DONT_KILL_APP keeps this
        // running process alive through the change; a component in the default state is left as
        // is.
        PackageManager pm = getPackageManager();
        // Collects the names of switched receivers, each after the first prefixed by "|". Example:
        // if StatisticsReceiver and StoreReceiver were disabled it ends as
        // "StatisticsReceiver|StoreReceiver"; if only DownloadReceiver was, it is
        // "|DownloadReceiver".
        StringBuilder disabled = new StringBuilder();

        ComponentName comp = new ComponentName(this,
                StatisticsReceiver.class);
        if (pm.getComponentEnabledSetting(comp) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            pm.setComponentEnabledSetting(comp,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            disabled.append("StatisticsReceiver");
        }

        comp = new ComponentName(this, DownloadReceiver.class);
        if (pm.getComponentEnabledSetting(comp) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            pm.setComponentEnabledSetting(comp,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            disabled.append("|DownloadReceiver");
        }

        comp = new ComponentName(this, StoreReceiver.class);
        if (pm.getComponentEnabledSetting(comp) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            pm.setComponentEnabledSetting(comp,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            disabled.append("|StoreReceiver");
        }

        comp = new ComponentName(this, MoboBackgroundReceiver.class);
        if (pm.getComponentEnabledSetting(comp) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            pm.setComponentEnabledSetting(comp,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            disabled.append("|MoboBackgroundReceiver");
        }

        comp = new ComponentName(this, PackageStateReceiver.class);
        if (pm.getComponentEnabledSetting(comp) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            pm.setComponentEnabledSetting(comp,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            disabled.append("|PackageStateReceiver");
        }

        // The two push receivers are named by class string rather than class literal; any
        // Throwable from checking or changing them is swallowed, so the remaining steps still run.
        try {
            comp = new ComponentName(this,
                    "com.baidu.android.pushservice.PushServiceReceiver");
            if (pm.getComponentEnabledSetting(comp) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                pm.setComponentEnabledSetting(comp,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                disabled.append("|PushServiceReceiver");
            }
        } catch (Throwable ignored) {
        }

        try {
            comp = new ComponentName(this,
                    "com.baidu.android.pushservice.RegistrationReceiver");
            if (pm.getComponentEnabledSetting(comp) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                pm.setComponentEnabledSetting(comp,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                disabled.append("|RegistrationReceiver");
            }
        } catch (Throwable ignored) {
        }

        // Written only when at least one receiver was switched, so a run that changed nothing
        // leaves the stored value untouched.
        if (disabled.length() > 0) {
            ActionDataManager.setString(getApplicationContext(),
                    68131212, disabled.toString());
        }

        // Disable the Sailer receiver on Android 4.1 (API 16)
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            // On API 16 only, this receiver is set to DISABLED without checking its current state;
            // it runs after the report, so it never appears in the stored string.
            try {
                comp = new ComponentName(this,
                        "com.sailerdata.receiver.SailerReceiver");
                pm.setComponentEnabledSetting(comp,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Load the AsyncTask class early.
     */
    public void checkAsyncTaskAvailable() {
        try {
            // Class.forName loads and initializes the class on the thread running onCreate, before
            // other startup code uses it; a failure is printed and startup continues.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        startTime = System.currentTimeMillis();

        // Both statics are set before super.onCreate and before any init step, so getAppContext
        // and getAppPackageName work throughout startup.
        appContext = getApplicationContext();
        packageName = getPackageName();

        checkAsyncTaskAvailable();

        super.onCreate();

        // Get the name of the current process.
        String currentProcess = getRunningProcessName(getApplicationContext());

        // If run in main process
        if (currentProcess == null || (currentProcess.equals(packageName))) {
            // Initialize the start time of application
            StartupStat.onApplicationCreate();

            // Only the process named after the package, or one whose name lookup failed, runs the
            // full setup; every other process of the app goes straight to TaskExecutor.init.
            initAllComponents();

            // Queued after initAllComponents, which queued the DownloadService start the same way,
            // so both service starts go through AppStore.postTaskAfterDefaultDelay instead of
            // running inline.
            AppStore.postTaskAfterDefaultDelay(new StoreServiceStartTask(this, "startStoreService"));
        }

        // Runs in every process, outside the main-process check.
        TaskExecutor.init();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Drops the bitmaps held in ImageLoader's memory cache; System.gc is only a request to the
        // runtime, and any exception from it is printed and ignored.
        ImageLoader.getInstance().clearMemoryCache();
        try {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Unregister the data manager.
        StatusMonitor.getInstance(getApplicationContext()).unregister();

        // Android calls onTerminate only in emulated process environments and never on production
        // devices, so these releases are not a dependable shutdown path.
        EntranceManager.getInstance(getApplicationContext()).release();
        ContextHelper.getInstance(getApplicationContext()).release();

        // From here on getAppContext returns null.
        appContext = null;
    }

    @Override
    @SuppressLint("NewApi")
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Levels above TRIM_MEMORY_UI_HIDDEN (20), namely BACKGROUND 40, MODERATE 60 and COMPLETE
        // 80, clear the memory cache; UI_HIDDEN and the RUNNING levels 5, 10 and 15 take the first
        // branch.
        if (level <= TRIM_MEMORY_UI_HIDDEN) {
            ImageLoader.getInstance().getDiskCache();
        } else {
            ImageLoader.getInstance().clearMemoryCache();
        }

        try {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the application for the deferred Crab setup; initCrashHandler posts it only when the
     * device level is 14.
     */
    private static class CrashReportInitTask extends SyncTask {
        final StoreApplication application;

        CrashReportInitTask(StoreApplication application, String taskName) {
            super(taskName);
            this.application = application;
        }

        @Override
        public void execute() {
            CrabSDK.setUid(DeviceUtils.getUuid(application.getApplicationContext()));
            CrabSDK.init(application, "YOUR_CRAB_APP_KEY");
            CrabSDK.setUserName(DeviceUtils.getUuid(application
                    .getApplicationContext()));
            CrabSDK.setChannel(ChannelUtil.getChannel(application
                    .getApplicationContext()));
        }
    }

    /**
     * Queued by initUserManager through AppStore.postBackgroundTask; the name string goes to
     * SyncTask.
     */
    private static class UserManagerInitTask extends SyncTask {
        final StoreApplication application;

        UserManagerInitTask(StoreApplication application, String taskName) {
            super(taskName);
            this.application = application;
        }

        @Override
        public void execute() {
            // The upgrade check, account reload, session start and Compat91MMHelper upgrade run in
            // this order within one task.
            UpgradeManager.getInstance(application.getApplicationContext())
                    .checkUpgrade();
            AccountManager.getInstance().reloadAccount();
            UserManager.getInstance().startSession();
            Compat91MMHelper.upgrade(application.getApplicationContext());
        }
    }

    /**
     * When the options rotate type is non-zero, the decoded Bitmap is passed with it to
     * ImageRotateUtils.rotate. Null or non-Bitmap results are returned unchanged.
     */
    private static class RotatingImageDecoder extends BaseImageDecoder {
        final StoreApplication application;

        RotatingImageDecoder(StoreApplication application, boolean loggingEnabled) {
            super(loggingEnabled);
            this.application = application;
        }

        @Override
        public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
            // The result is held as Object so the instanceof test below guards the cast to Bitmap
            // before rotating.
            Object decoded = super.decode(decodingInfo);
            int rotateType = DisplayOptions.getRotateType(decodingInfo);
            // Only when Bitmap Object and rotate required
            if (decoded != null && rotateType != 0 && (decoded instanceof Bitmap)) {
                Logger.log("StoreApplication", "rotateType=" + rotateType);
                decoded = ImageRotateUtils.rotateBitmap((Bitmap) decoded, rotateType);
            }
            // A null from the base decoder comes back as null.
            return (Bitmap) decoded;
        }
    }

    /**
     * Starts DownloadService with the application context. scheduleDownloadService hands this task to
     * AppStore.postTaskAfterDefaultDelay.
     */
    private static class DownloadServiceStartTask extends SyncTask {
        final StoreApplication application;

        DownloadServiceStartTask(StoreApplication application, String taskName) {
            super(taskName);
            this.application = application;
        }

        @Override
        public void execute() {
            application.startService(new Intent(
                    application.getApplicationContext(), DownloadService.class));
        }
    }

    /**
     * Posted from onCreate after initAllComponents, only in the main process; execute goes through
     * startStoreService, which starts StoreService with the application context.
     */
    private static class StoreServiceStartTask extends SyncTask {
        final StoreApplication application;

        StoreServiceStartTask(StoreApplication application, String taskName) {
            super(taskName);
            this.application = application;
        }

        @Override
        public void execute() {
            application.startStoreService();
        }
    }
}
