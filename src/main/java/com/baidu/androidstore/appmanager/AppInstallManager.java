/*
 * Holds the index of installed apps in concurrent maps. installedApps is keyed by key; userApps
 * and systemApps split the same entries; keysByPackage maps each package to its current key.
 * loadAllApps fills these maps from the stored rows and then replaces them with a package-manager
 * scan. The package broadcast handlers add or remove single packages, persist them through
 * InstallDao and announce them. Changes go through the synchronized put, removePackage and
 * replaceAll so the four maps change together, while reads use the maps directly.
 */
package com.baidu.androidstore.appmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.adsbusiness.redirect.RedirectManager;
import com.baidu.androidstore.cache.userinfo.InstallDao;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The installed packages, keyed by "package@versionCode": loaded from the installs table at start,
 * checked against the package manager, kept current from the package broadcasts, and told to
 * AppDownloadManager, which hands INSTALLED and UNINSTALLED on to the app state listeners.
 */
public class AppInstallManager {

    /**
     * 30 minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    private static final long OFFER_TIMEOUT = 30 * 60 * 1000L;

    private static volatile AppInstallManager instance;

    private final Context context;
    private final InstallDao installDao;
    private final ConcurrentHashMap<String, InstalledAppInfo> installedApps =
            new ConcurrentHashMap<String, InstalledAppInfo>();
    private final ConcurrentHashMap<String, InstalledAppInfo> userApps =
            new ConcurrentHashMap<String, InstalledAppInfo>();
    private final ConcurrentHashMap<String, InstalledAppInfo> systemApps =
            new ConcurrentHashMap<String, InstalledAppInfo>();
    private final ConcurrentHashMap<String, String> keysByPackage =
            new ConcurrentHashMap<String, String>();
    private final ConcurrentHashMap<String, String> redirects = new ConcurrentHashMap<String, String>();
    private final ConcurrentHashMap<String, Long> pendingOffers = new ConcurrentHashMap<String, Long>();
    private volatile boolean scanPending;

    private AppInstallManager(Context context) {
        this.context = context;
        installDao = new InstallDao(context);
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads without locking on every call.
     */
    public static AppInstallManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppInstallManager.class) {
                if (instance == null) {
                    instance = new AppInstallManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Reads the stored list, then the package manager's. When they differ, the stored list is out
     * of date and isScanPending says so until saveAppsIfPending writes it.
     */
    public void loadAllApps() {
        List<InstalledAppInfo> stored = new ArrayList<InstalledAppInfo>();
        installDao.loadAll(stored);
        for (InstalledAppInfo info : stored) {
            // A stored row without a package is skipped; one without its key gets it rebuilt.
            if (TextUtils.isEmpty(info.packageName)) {
                continue;
            }
            if (TextUtils.isEmpty(info.key)) {
                info.key = AppManagerUtils.buildPackageKey(info.packageName, info.versionCode);
            }
            put(info);
        }
        Map<String, InstalledAppInfo> scanned = scanPackages();
        // The stored rows are put first so the two key sets can be compared. A package that was
        // added, removed or changed version makes the sets differ. A failed scan returns null and
        // leaves the stored rows in place.
        if (scanned != null && !scanned.keySet().equals(installedApps.keySet())) {
            scanPending = true;
        }
        if (scanned != null) {
            replaceAll(scanned);
        }
        AppStateManager states = AppStateManager.getInstance(context);
        // Every key is announced as INSTALLED, including keys that were already known before.
        for (String key : installedApps.keySet()) {
            states.updateAppState(key, AppState.INSTALLED);
        }
    }

    public boolean isScanPending() {
        return scanPending;
    }

    public void saveAppsIfPending() {
        if (scanPending) {
            // The flag is cleared before the write, so a second call does nothing until a scan
            // sets the flag again.
            scanPending = false;
            installDao.replaceAll(new ArrayList<InstalledAppInfo>(installedApps.values()));
        }
    }

    /**
     * Reads the package manager again on a worker thread; packages that came or went unnoticed
     * are announced and the stored list is rewritten.
     */
    public void startScan() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, InstalledAppInfo> scanned = scanPackages();
                if (scanned == null) {
                    return;
                }
                List<String> added = new ArrayList<String>();
                List<String> removed = new ArrayList<String>();
                // Keys include the version code, so an upgraded package appears as one removed key
                // and one added key.
                for (String key : scanned.keySet()) {
                    if (!installedApps.containsKey(key)) {
                        added.add(key);
                    }
                }
                for (String key : installedApps.keySet()) {
                    if (!scanned.containsKey(key)) {
                        removed.add(key);
                    }
                }
                if (added.isEmpty() && removed.isEmpty()) {
                    return;
                }
                // The maps are replaced and saved before anything is announced, so listeners that
                // look up a new key can find it. Removals are announced before additions.
                replaceAll(scanned);
                scanPending = true;
                saveAppsIfPending();
                AppDownloadManager downloads = AppDownloadManager.getInstance(context);
                for (String key : removed) {
                    downloads.onAppUninstalled(key);
                }
                for (String key : added) {
                    downloads.onAppInstalled(key);
                }
            }
        }, "AppInstallScan").start();
    }

    public InstalledAppInfo getAppInstall(String key) {
        return key == null ? null : installedApps.get(key);
    }

    public InstalledAppInfo getAppInstallByPackage(String packageName) {
        if (packageName == null) {
            return null;
        }
        String key = keysByPackage.get(packageName);
        return key == null ? null : installedApps.get(key);
    }

    public boolean hasAppInstall(String packageName) {
        return getAppInstallByPackage(packageName) != null;
    }

    public ConcurrentHashMap<String, InstalledAppInfo> getInstalledApps() {
        return installedApps;
    }

    public ConcurrentHashMap<String, InstalledAppInfo> getUserApps() {
        return userApps;
    }

    public ConcurrentHashMap<String, InstalledAppInfo> getSystemApps() {
        return systemApps;
    }

    public int getUserAppCount() {
        return userApps.size();
    }

    /**
     * The apps of the list whose package is not installed, in list order.
     */
    public List<AppInfoOv> getNotInstalled(List<AppInfoOv> apps) {
        List<AppInfoOv> result = new ArrayList<AppInfoOv>();
        for (AppInfoOv app : apps) {
            if (!hasAppInstall(app.getPackageName())) {
                result.add(app);
            }
        }
        return result;
    }

    public void onPackageAdded(String packageName) {
        // Reading the package first means a package that disappeared before the broadcast was
        // handled is ignored.
        InstalledAppInfo info = readPackage(packageName);
        if (info == null) {
            return;
        }
        // Removing by package first drops any older version's key, so a package never has two keys
        // in the maps.
        removePackage(packageName);
        put(info);
        installDao.save(info);
        AppDownloadManager.getInstance(context).onAppInstalled(info.key);
    }

    /**
     * A new version replaced the old one: the old key goes, the new one is announced installed.
     */
    public void onPackageUpdated(String packageName) {
        // The old key is removed here so its stored row can be deleted; the removePackage call
        // inside onPackageAdded then finds nothing.
        InstalledAppInfo old = removePackage(packageName);
        if (old != null) {
            installDao.deleteByKey(old.key);
        }
        onPackageAdded(packageName);
    }

    public void onPackageRemoved(String packageName) {
        InstalledAppInfo old = removePackage(packageName);
        if (old != null) {
            installDao.deleteByKey(old.key);
            AppDownloadManager.getInstance(context).onAppUninstalled(old.key);
        }
        // A pending redirect is removed before its file is installed, so a second removal
        // broadcast cannot install the file twice.
        String redirect = redirects.remove(packageName);
        if (!TextUtils.isEmpty(redirect)) {
            AppManagerUtils.installApkFile(context, redirect, packageName);
        }
    }

    /**
     * The package's storage was unmounted: it is gone for now, its stored record stays.
     */
    public void onPackageUnavailable(String packageName) {
        // Unlike onPackageRemoved, this keeps the stored row and installs no redirect.
        InstalledAppInfo old = removePackage(packageName);
        if (old != null) {
            AppDownloadManager.getInstance(context).onAppUninstalled(old.key);
        }
    }

    /**
     * The package's storage came back: it is listed again without an install announcement.
     */
    public void addPackageSilently(String packageName) {
        InstalledAppInfo info = readPackage(packageName);
        if (info != null) {
            removePackage(packageName);
            put(info);
            AppStateManager.getInstance(context).updateAppState(info.key, AppState.INSTALLED);
        }
    }

    /**
     * Remembers the downloaded update to install once the package has been uninstalled (an update
     * whose signature conflicts with the installed package).
     */
    public void putRedirect(String packageName, String redirect) {
        if (packageName != null && redirect != null) {
            redirects.put(packageName, redirect);
        }
    }

    /**
     * An install screen was opened for the task: its offer waits for the package to arrive.
     */
    public void scheduleOfferTimeout(String key) {
        if (key != null) {
            pendingOffers.put(key, System.currentTimeMillis());
        }
    }

    public void onInstallFailed(String key) {
        if (key != null) {
            pendingOffers.remove(key);
        }
    }

    /**
     * Reports the install of a package whose install screen was opened within the last 30
     * minutes as an offer install.
     */
    public void scheduleAdOffer(Context context, String packageName) {
        long now = System.currentTimeMillis();
        // Every call also evicts expired entries, whatever their package. Example: an entry stored
        // at t and checked at t + 31 min is dropped with no report; an entry for this package
        // checked at t + 10 min is removed and reported once. Removing entries while iterating
        // works because the map is concurrent.
        for (Map.Entry<String, Long> entry : pendingOffers.entrySet()) {
            if (now - entry.getValue() > OFFER_TIMEOUT) {
                pendingOffers.remove(entry.getKey());
            } else if (TextUtils.equals(AppManagerUtils.getPackageFromKey(entry.getKey()),
                    packageName)) {
                pendingOffers.remove(entry.getKey());
                RedirectManager.sendOfferTrack(context, packageName);
            }
        }
    }

    /**
     * The key goes into the split map chosen by isSystemApp. keysByPackage is simply overwritten,
     * so callers remove the old key first with removePackage to avoid leaving it in installedApps.
     */
    private synchronized void put(InstalledAppInfo info) {
        installedApps.put(info.key, info);
        keysByPackage.put(info.packageName, info.key);
        if (info.isSystemApp()) {
            systemApps.put(info.key, info);
        } else {
            userApps.put(info.key, info);
        }
    }

    /**
     * Returns the removed entry so callers can delete its stored row and announce its key; null
     * means the package was not in the index.
     */
    private synchronized InstalledAppInfo removePackage(String packageName) {
        String key = keysByPackage.remove(packageName);
        if (key == null) {
            return null;
        }
        userApps.remove(key);
        systemApps.remove(key);
        return installedApps.remove(key);
    }

    private synchronized void replaceAll(Map<String, InstalledAppInfo> scanned) {
        // Entries whose key is missing from the scan are dropped from each map. keysByPackage is
        // filtered by its values, because its values are the keys.
        installedApps.keySet().retainAll(scanned.keySet());
        userApps.keySet().retainAll(scanned.keySet());
        systemApps.keySet().retainAll(scanned.keySet());
        keysByPackage.values().retainAll(scanned.keySet());
        for (InstalledAppInfo info : scanned.values()) {
            (info.isSystemApp() ? userApps : systemApps).remove(info.key);
            put(info);
        }
    }

    private Map<String, InstalledAppInfo> scanPackages() {
        Map<String, InstalledAppInfo> result = new ConcurrentHashMap<String, InstalledAppInfo>();
        List<PackageInfo> packages;
        try {
            // A RuntimeException from the package manager is logged and turned into null, which
            // callers treat as no scan.
            packages = context.getPackageManager().getInstalledPackages(0);
        } catch (RuntimeException e) {
            Logger.error("AppInstallManager", "package list failed: " + e);
            return null;
        }
        for (PackageInfo pkg : packages) {
            InstalledAppInfo info = fromPackage(pkg);
            result.put(info.key, info);
        }
        return result;
    }

    private InstalledAppInfo readPackage(String packageName) {
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(packageName, 0);
            return fromPackage(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private InstalledAppInfo fromPackage(PackageInfo pkg) {
        PackageManager pm = context.getPackageManager();
        InstalledAppInfo info = new InstalledAppInfo();
        info.packageName = pkg.packageName;
        // The rows load the icon and key the selection by it; the image view adds "pkg://".
        info.iconUrl = pkg.packageName;
        info.versionCode = pkg.versionCode;
        info.versionName = pkg.versionName;
        // The key joins the package name and the version code, so each installed version has its
        // own key.
        info.key = AppManagerUtils.buildPackageKey(pkg.packageName, pkg.versionCode);
        info.lastInstallTime = pkg.lastUpdateTime;
        info.signMd5 = AppManagerUtils.getAppSignature(context, pkg.packageName);
        info.hasLauncher = pm.getLaunchIntentForPackage(pkg.packageName) != null;
        ApplicationInfo app = pkg.applicationInfo;
        if (app != null) {
            info.name = String.valueOf(app.loadLabel(pm));
            info.installApkDir = app.sourceDir;
            info.missSystemApp = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (app.sourceDir != null) {
                info.size = new File(app.sourceDir).length();
            }
            // moveState 1 marks an app that is already on external storage. 2 marks a non-system
            // app whose install location allows a move there. In any other case moveState is left
            // unset.
            if ((app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                info.moveState = 1;
            } else if (!info.missSystemApp
                    && (pkg.installLocation == PackageInfo.INSTALL_LOCATION_AUTO
                    || pkg.installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL)) {
                info.moveState = 2;
            }
        } else {
            // Without ApplicationInfo, the package name is used as the label.
            info.name = pkg.packageName;
        }
        info.sizeText = UiUtils2.formatSize(info.size);
        return info;
    }
}
