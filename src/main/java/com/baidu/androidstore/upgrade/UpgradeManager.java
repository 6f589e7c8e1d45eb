/*
 * Tracks the installed app's version and its current upgrade record, decides whether the user
 * should be prompted or the upgrade downloaded silently, and reports findings to registered
 * listeners. checkUpgrade must run first: it reads the installed version, signature digest and APK
 * digest, then loads the stored record into currentInfo. After the app itself was updated, it
 * instead loads the previous version's record into latestInfo; in every case it schedules the
 * repeating check alarm. Freshly fetched records then go through updateUpgradeInfo, which clears,
 * replaces or keeps currentInfo and persists the result through the DAO. The prompt checks,
 * ignore/postpone and the network and download-finished listeners all read the shared currentInfo,
 * currentVersion and skippedVersion, and the skip choice is also persisted in AppConfig.
 */
package com.baidu.androidstore.upgrade;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppStateChangeListener;
import com.baidu.androidstore.appmanager.AppStateFilter;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.cache.userinfo.DaoListener;
import com.baidu.androidstore.cache.userinfo.UpgradeDao;
import com.baidu.androidstore.g.alarm.AlarmHelper;
import com.baidu.androidstore.g.alarm.AlarmIntents;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.startup.NetworkListener;
import com.baidu.androidstore.startup.NetworkManager;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class UpgradeManager implements DaoListener {

    private static final String TAG = "UpgradeManager";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile UpgradeManager instance;

    /**
     * Always the application context, since getInstance passes that, so the singleton does not
     * keep an activity alive.
     */
    Context context;

    /**
     * 当前应用信息
     */
    private String currentVersion;
    private int currentVersionCode;
    private String apkMd5;
    private Signature signature;
    private String signatureMd5;
    
    /**
     * 已跳过升级的版本信息
     */
    private String skippedVersion;

    /**
     * Upgrade record for the installed version; a new empty UpgradeFileInfo means none.
     * hasCurrentUpgrade treats it as usable only when its signature field equals currentVersion.
     */
    UpgradeFileInfo currentInfo;

    /**
     * Record stored while the previous version was installed; filled by checkUpgrade after an app
     * update and reported through notifyFound.
     */
    UpgradeFileInfo latestInfo;

    /**
     * DAO that loads records by version name and deletes them by a record's signature field; this
     * manager is its DaoListener, but both callbacks are empty.
     */
    private UpgradeDao upgradeStore;

    /**
     * Guarded by synchronizing on the list itself in addListener, removeListener and the four
     * notify methods.
     */
    ArrayList<UpgradeChangeListener> listeners;

    /**
     * Bound to the main looper so every listener callback runs on the UI thread.
     */
    private Handler handler;
    
    private AppStateManager appMonitor;
    /**
     * Sends the show-notification broadcast once a download for this app's own package reaches
     * FINISH and getInstalledApp finds a completed upgrade file.
     */
    private AppStateChangeListener appStateListener = new AppStateChangeListener() {

        @Override
        public void onAppStateChanged(String packageName, AppState newState) {
            // State keys are built from package and version code (see getInstalledApp), so reduce
            // to the package name before comparing with our own.
            packageName = AppManagerUtils.getPackageFromKey(packageName);
            if (newState == AppState.FINISH) {
                String currentPackageName = context.getPackageName();
                if (currentPackageName.equals(packageName) && getInstalledApp() != null) {
                    // Explicit component, so the broadcast is delivered to UpgradeAlarmReceiver in
                    // this app rather than resolved by action.
                    Intent requestIntent = new Intent("com.baidu.androidstore.UPGRADE_NOTIFICATION_SHOW");
                    requestIntent.setClassName(context.getPackageName(), UpgradeAlarmReceiver.class.getName());
                    context.sendBroadcast(requestIntent);
                }
            }
        }
    };

    /**
     * Resumes upgrade work on connectivity: a reconnect restarts UpgradeService, and both a
     * reconnect and a network type change start a silent download when shouldNotifyUpgrade agrees.
     */
    private NetworkListener downloadListener = new NetworkListener() {

        @Override
        public void onNetworkDisconnected(int priorNetworkType) {

        }

        @Override
        public void onNetworkConnected(int networkType) {
            startUpgradeService(context);
            if (shouldNotifyUpgrade()) {
                DownloadUtils.downloadUpgradeSilently(context, currentInfo);
            }
        }

        @Override
        public void onNetworkChanged(int priorNetworkType, int currentNetworkType) {
            if (shouldNotifyUpgrade()) {
                DownloadUtils.downloadUpgradeSilently(context, currentInfo);
            }
        }
    };
    
    /**
     * Registers for FINISH-only app state changes and for network events; neither listener is
     * removed, so both live as long as the singleton.
     */
    private UpgradeManager(Context context) {
        this.context = context;
        upgradeStore = new UpgradeDao(this.context, this);
        
        currentInfo = new UpgradeFileInfo();
        latestInfo = new UpgradeFileInfo();

        listeners = new ArrayList<UpgradeChangeListener>();

        handler = new Handler(Looper.getMainLooper());
        
        appMonitor = AppStateManager.getInstance(this.context);
        AppStateFilter stateFilter = new AppStateFilter();
        stateFilter.setFlags(AppState.FINISH);
        appMonitor.addStateListener(appStateListener, stateFilter);
        
        NetworkManager manager = NetworkManager.getInstance(this.context);
        manager.addListener(downloadListener);
    }

    public static UpgradeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    // Stores the application context whichever context the caller passed.
                    instance = new UpgradeManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Each notify method posts to the main handler, so callers on any thread get callbacks
     * delivered on the UI thread in posting order.
     */
    public void notifyFound(final UpgradeFileInfo info) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (listeners) {
                    for (UpgradeChangeListener listener : listeners) {
                        listener.onUpgradeFound(info);
                    }
                }
            }
        });
    }

    public void notifyFoundFlagged(final UpgradeFileInfo info, final boolean flag) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (listeners) {
                    for (UpgradeChangeListener listener : listeners) {
                        listener.onUpgradeFoundFlagged(info, flag);
                    }
                }
            }
        });
    }

    public void notifyChanged(final UpgradeFileInfo info) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (listeners) {
                    for (UpgradeChangeListener listener : listeners) {
                        listener.onUpgradeChanged(info);
                    }
                }
            }
        });
    }

    public void notifyChangedFlagged(final UpgradeFileInfo info, final boolean flag) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (listeners) {
                    for (UpgradeChangeListener listener : listeners) {
                        listener.onUpgradeChangedFlagged(info, flag);
                    }
                }
            }
        });
    }

    /**
     * Null is ignored, and a listener already registered is not added a second time.
     */
    public void addListener(UpgradeChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    public void removeListener(UpgradeChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Must run before the prompt checks, since it fills currentVersion, currentInfo, apkMd5 and
     * skippedVersion; the alarm is scheduled even when package info cannot be read.
     */
    public void checkUpgrade() {
        long currentTime = System.currentTimeMillis();
        
        PackageInfo pi = AppManagerUtils.getPackageInfoWithSignatures(context, context.getPackageName());
        if (pi != null) {
            currentVersion = pi.versionName;
            currentVersionCode = pi.versionCode;

            // Only the first signature is hashed; the digest is logged here and later served by
            // getSignatureMd5.
            signature = pi.signatures[0];
            if (signature != null) {
                signatureMd5 = DeviceUtils.md5Hex(signature.toByteArray());
            }
            Logger.d(TAG, "MoboMarket Signature MD5=" + signatureMd5);
            
            AppConfig appConfig = AppConfig.getInstance(context);
            String upgradeVersion = appConfig.getUpgradeForVersion();
            // An empty stored version means first launch; a different one means the app was
            // updated since the last check.
            if (!TextUtils.isEmpty(upgradeVersion)) {
                if (!TextUtils.equals(upgradeVersion, currentVersion)) {
                    // Store the new version first, so the previous-version branch runs once per
                    // update.
                    appConfig.setUpgradeForVersion(currentVersion);

                    // The record saved under the old version describes the upgrade just applied;
                    // its stored rows are removed and it is reported to listeners 3 seconds later.
                    upgradeStore.loadUpgrade(upgradeVersion, latestInfo);
                    if (latestInfo.isValid()) {
                        upgradeStore.deleteByCheckForVersion(latestInfo.signature);

                        UiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                notifyFound(latestInfo);
                            }
                        }, 3000L);
                    }
                } else {
                    // Same version as last time: restore the saved record and the cached APK
                    // digest.
                    upgradeStore.loadUpgrade(currentVersion, currentInfo);
                    apkMd5 = appConfig.getUpgradeForMd5();
                }
            } else {
                // 首次启动
                appConfig.setUpgradeForVersion(currentVersion);
            }
            // Hash the installed APK only when no digest is cached yet, as on first launch or
            // right after an update, and cache a non-empty result.
            if (TextUtils.isEmpty(apkMd5) && pi.applicationInfo != null) {
                apkMd5 = DeviceUtils.getFileMd5(new File(pi.applicationInfo.publicSourceDir));
                if (!TextUtils.isEmpty(apkMd5)) {
                    appConfig.setUpgradeForMd5(apkMd5);
                }
            }
            
            // The ignored version is kept in memory only while
            // DeviceUtils.isOlderVersion(currentVersion, skippedVersion) is true; otherwise it is
            // dropped here while AppConfig still holds it.
            skippedVersion = appConfig.getIgnoredUpgradeVersion();
            if (!DeviceUtils.isOlderVersion(currentVersion, skippedVersion)) {
                skippedVersion = null;
            }
        }
        
        scheduleAlarm();
    }

    /**
     * True when a record for the installed version now says no update is needed while currentInfo
     * still says one is.
     */
    private boolean isUpgradeCompleted(UpgradeInfo upgradeInfo) {
        return (TextUtils.equals(upgradeInfo.signature, currentVersion)
                && (upgradeInfo.needUpdate == 0) && (currentInfo.needUpdate != 0));
    }

    /**
     * Replace when a record for the installed version newly requires an update, or when
     * DeviceUtils.isOlderVersion does not report the incoming version as older than currentInfo's.
     */
    private boolean shouldReplaceCurrent(UpgradeInfo upgradeInfo) {
        return (TextUtils.equals(upgradeInfo.signature, currentVersion)
                && (upgradeInfo.needUpdate != 0) && (currentInfo.needUpdate == 0))
                || !DeviceUtils.isOlderVersion(upgradeInfo.version,
                        currentInfo.version);
    }

    /**
     * Entry point for freshly fetched records; null is ignored, and a record matching neither case
     * leaves currentInfo untouched.
     */
    public void updateUpgradeInfo(UpgradeFileInfo upgradeFileInfo, boolean forceShow) {
        if (upgradeFileInfo == null) {
            return;
        }
        
        if (isUpgradeCompleted(upgradeFileInfo)) {
            // Listeners receive the outgoing record; then it is deleted from the store and
            // currentInfo reset to an empty record.
            notifyChangedFlagged(currentInfo, forceShow);
            upgradeStore.deleteAsync(currentInfo.signature);

            currentInfo = new UpgradeFileInfo();
        } else if (shouldReplaceCurrent(upgradeFileInfo)) {
            // Eligibility is judged against the previous currentInfo, so this must run before
            // currentInfo is reassigned below.
            applyIfEligible(upgradeFileInfo, forceShow);

            UpgradeExtInfo oldExtInfo = currentInfo.extInfo;
            UpgradeExtInfo newExtInfo = upgradeFileInfo.extInfo;
            // Keep the previous extended info when the new record arrives without any.
            if (oldExtInfo != null && newExtInfo == null) {
                upgradeFileInfo.extInfo = oldExtInfo;
            }

            // Carry over patch digest and ready flag so the refreshed record keeps the state of a
            // patch already prepared.
            upgradeFileInfo.updatePatchReady(currentInfo.patchMd5,
                    currentInfo.isReady());

            currentInfo = upgradeFileInfo;
            // Saved asynchronously; the in-memory currentInfo is already the new record.
            upgradeStore.saveAsync(currentInfo);

            // When a prompt would be due, preload the image whose URL getDialogTitle returns and
            // start a silent download.
            if (shouldNotifyUpgrade()) {
                // Preload the dialog image.
                String imageUrl = currentInfo.getDialogTitle(context);
                if (!TextUtils.isEmpty(imageUrl)) {
                    DisplayImageOptions options = DisplayImageOptions.createSimple();
                    ImageLoader.getInstance().loadImage(imageUrl, options, null);
                }
                
                DownloadUtils.downloadUpgradeSilently(context, currentInfo);
            }
        }
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    /**
     * Eligible only for records checked for the installed version. With a skipped version, the
     * record must be newer than it; otherwise it must be newer than currentInfo, or the same
     * version with different content. Example: currentInfo 2.1.0 and an incoming 2.1.0 that
     * differs by equals is eligible; an equal one is not.
     */
    private boolean isUpgradeEligible(UpgradeFileInfo apkInfo) {
        boolean eligible = true;
        
        if (TextUtils.isEmpty(currentVersion)
                || !currentVersion.equals(apkInfo.signature)) {
            eligible = false;
        } else if (!TextUtils.isEmpty(skippedVersion)) {
            if (!DeviceUtils.isVersionNewer(apkInfo.version, skippedVersion)) {
                eligible = false;
            }
        } else if (!DeviceUtils.isVersionNewer(apkInfo.version,
                currentInfo.version)) {
            eligible = false;
            if (DeviceUtils.isVersionEqual(apkInfo.version, currentInfo.version)
                    && !currentInfo.equals(apkInfo)) {
                eligible = true;
            }
        }
        
        return eligible;
    }

    /**
     * Reports through the flagged found callback only when isUpgradeEligible accepts the record.
     */
    public void applyIfEligible(UpgradeFileInfo apkInfo, boolean forceShow) {
        if (isUpgradeEligible(apkInfo)) {
            notifyFoundFlagged(apkInfo, forceShow);
        }
    }

    /**
     * True only when currentInfo was checked for the installed version; empty records and records
     * left over from an older version fail.
     */
    private boolean hasCurrentUpgrade() {
        return (currentInfo != null)
                && !TextUtils.isEmpty(currentVersion)
                && TextUtils.equals(currentVersion,
                        currentInfo.signature);
    }

    public String getSignatureMd5() {
        // Recompute from the stored signature if the digest is still empty.
        if (TextUtils.isEmpty(signatureMd5) && signature != null) {
            signatureMd5 = DeviceUtils.md5Hex(signature.toByteArray());
        }
        return signatureMd5;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void scheduleAlarm() {
        // Set the alarm timer.
        AlarmHelper alarm = AlarmHelper.create(context);
        // 12 × 60 × 60 × 1000 = 43,200,000 ms; the first alarm fires one interval from now and
        // then repeats at that interval, waking the device.
        long interval = 12L * 60L * 60L * 1000L;
        Intent aivIntent = new Intent("com.baidu.androidstore.UPGRADE_ALARM");
        // Every call uses the same request code and action with FLAG_UPDATE_CURRENT, so
        // rescheduling from each checkUpgrade targets the same broadcast.
        PendingIntent pi = AlarmIntents.getBroadcastIntent(context, 87239478, aivIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.scheduleRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pi);
    }

    public UpgradeFileInfo getCurrentInfo() {
        return currentInfo;
    }

    public String getCurrentInfoVersion() {
        return currentInfo.version;
    }

    /**
     * Decides whether to show the prompt now. Without a skip, any version newer than the installed
     * one counts. A version newer than the skipped one always counts; the skipped version itself
     * counts only once getLaterInterval has passed since the stored later time. Example: later
     * time 1,000,000, interval 600,000: at 1,500,000 the difference 900,000 is not above
     * 1,000,000; at 1,700,000 it is 1,100,000, so the prompt returns.
     */
    public boolean isUpgradeNeeded() {
        boolean needed = false;
        if (hasCurrentUpgrade()) {
            AppConfig appConfig = AppConfig.getInstance(context);
            long notShowInterval = appConfig.getLastUpgradeLaterTime();
            long currentTimeMillis = System.currentTimeMillis();

            if (!TextUtils.isEmpty(skippedVersion)) {
                if (DeviceUtils.isVersionNewer(currentInfo.version,
                        skippedVersion)) {
                    needed = true;
                } else if (DeviceUtils.isVersionEqual(currentInfo.version,
                        skippedVersion)) {
                    long lastLaterInterval = currentTimeMillis
                            - currentInfo.getLaterInterval(context);
                    // Ignoring stores Long.MAX_VALUE as the later time, which no difference can
                    // exceed, so an ignored version never passes here.
                    if (lastLaterInterval > notShowInterval) {
                        needed = true;
                    }
                }
            } else if (DeviceUtils.isVersionNewer(currentInfo.version,
                    currentVersion)) {
                needed = true;
            }
        }

        return needed;
    }

    /**
     * Looser than isUpgradeNeeded and used for preloading and silent download: a postponed skipped
     * version qualifies at once whatever the elapsed time, and only the Long.MAX_VALUE set by
     * ignoreCurrentUpgrade excludes it.
     */
    public boolean shouldNotifyUpgrade() {
        boolean should = false;
        if (hasCurrentUpgrade()) {
            AppConfig appConfig = AppConfig.getInstance(context);
            long notShowInterval = appConfig.getLastUpgradeLaterTime();

            if (!TextUtils.isEmpty(skippedVersion)) {
                if (DeviceUtils.isVersionNewer(currentInfo.version,
                        skippedVersion)) {
                    should = true;
                } else if (DeviceUtils.isVersionEqual(currentInfo.version,
                        skippedVersion)) {
                    if (notShowInterval < Long.MAX_VALUE) {
                        should = true;
                    }
                }
            } else if (DeviceUtils.isVersionNewer(currentInfo.version,
                    currentVersion)) {
                should = true;
            }
        }

        return should;
    }

    public boolean isCurrentNewer() {
        return hasCurrentUpgrade() && DeviceUtils.isVersionNewer(currentInfo.version, currentVersion);
    }

    public boolean hasInstalledApp() {
        return (getInstalledApp() != null);
    }

    /**
     * Returns the task for currentInfo's version code whose download is complete and whose file
     * still exists, looking in finished downloads first and then AppManager's update entries; null
     * otherwise.
     */
    public AppDownloadTask getInstalledApp() {
        AppDownloadTask installedApp = null;
        if (hasCurrentUpgrade()) {
            AppDownloadManager downloadManager = AppDownloadManager.getInstance(context);
            String key = AppManagerUtils.buildPackageKey(context.getPackageName(), currentInfo.versionCode);
            AppDownloadTask taskInfo = downloadManager.getFinishedTask(key);
            if (taskInfo == null) {
                taskInfo = AppManager.getInstance(context).getUpdateInfo(key);
            }
            if (taskInfo != null && taskInfo.isDownloadComplete() && taskInfo.isSaveFileExists()) {
                installedApp = taskInfo;
            }
        }

        return installedApp;
    }

    /**
     * Skips this version for good: Long.MAX_VALUE makes both prompt checks reject the same
     * version, while a later version still passes. Listeners are told the record changed.
     */
    public void ignoreCurrentUpgrade() {
        if (isCurrentNewer()) {
            String version = currentInfo.version;
            if (DeviceUtils.isVersionNewer(version, currentVersion)) {
                skippedVersion = version;
                AppConfig.getInstance(context).setIgnoredUpgradeVersion(version);
                AppConfig.getInstance(context).setLastUpgradeLaterTime(
                        Long.MAX_VALUE);

                notifyChanged(currentInfo);
            }
        }
    }

    /**
     * Skips this version for now: storing the current time restarts the later-interval countdown
     * in isUpgradeNeeded, and no listener is notified.
     */
    public void postponeCurrentUpgrade() {
        if (isCurrentNewer()) {
            String version = currentInfo.version;
            if (DeviceUtils.isVersionNewer(version, currentVersion)) {
                skippedVersion = version;
                AppConfig.getInstance(context).setIgnoredUpgradeVersion(version);
                AppConfig.getInstance(context).setLastUpgradeLaterTime(
                        System.currentTimeMillis());
            }
        }
    }

    /**
     * Saves only when a current record exists and updatePatchReady returns true.
     */
    public void updateCurrentInfo(String patchMd5, boolean isReady) {
        if (hasCurrentUpgrade() && currentInfo.updatePatchReady(patchMd5, isReady)) {
            upgradeStore.saveAsync(currentInfo);
        }
    }
    
    /**
     * Called on every reconnect; a repeated startService reaches the service if it is already
     * running.
     */
    private void startUpgradeService(Context context) {
        context.startService(new Intent(context, UpgradeService.class));
    }

    @Override
    public void onLoaded() {
        // Dummy

    }

    @Override
    public void onChanged() {
        // Dummy
    }
}
