package com.baidu.androidstore.clean.appinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.baidu.androidstore.StoreApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide source of AppInfo objects, one per package name, backed by the package manager.
 */
public class AppInfoProvider {
    private static AppInfoProvider instance;

    private final Map<String, AppInfo> apps = new HashMap<String, AppInfo>();
    private final Map<String, String> labels = new HashMap<String, String>();

    private AppInfoProvider() {
    }

    public static synchronized AppInfoProvider getInstance() {
        if (instance == null) {
            instance = new AppInfoProvider();
        }
        return instance;
    }

    private static PackageManager getPackageManager() {
        return StoreApplication.getAppContext().getPackageManager();
    }

    /**
     * Null when the package is not installed.
     */
    public PackageInfo queryPackageInfo(String packageName) {
        try {
            return getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The cached AppInfo of an installed package, created on first use.
     */
    public static AppInfo getAppInfo(String packageName) throws PackageManager.NameNotFoundException {
        AppInfoProvider provider = getInstance();
        synchronized (provider.apps) {
            AppInfo app = provider.apps.get(packageName);
            if (app == null) {
                PackageInfo info = provider.queryPackageInfo(packageName);
                if (info == null) {
                    throw new PackageManager.NameNotFoundException(packageName);
                }
                app = new AppInfo(info);
                provider.apps.put(packageName, app);
            }
            return app;
        }
    }

    /**
     * Every installed package, each as its cached AppInfo.
     */
    public static List<AppInfo> getAllApps() {
        List<AppInfo> result = new ArrayList<AppInfo>();
        for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
            try {
                result.add(getAppInfo(info.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                // removed meanwhile
            }
        }
        return result;
    }

    /**
     * 0 for a user app, 1 for a user app on external storage, 2 for a system app and -1 when the
     * package is not installed.
     */
    public static int queryAppType(String packageName) {
        PackageInfo info = getInstance().queryPackageInfo(packageName);
        if (info == null || info.applicationInfo == null) {
            return -1;
        }
        int flags = info.applicationInfo.flags;
        if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return 2;
        }
        return (flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 ? 1 : 0;
    }

    /**
     * The icon of the installed package, or null when it is not installed.
     */
    public static Drawable fetchIcon(AppInfo app) {
        PackageInfo info = app.getPackageInfo();
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        return info.applicationInfo.loadIcon(getPackageManager());
    }

    /**
     * The label last saved for the package, or its package name.
     */
    public static String fetchLabel(AppInfo app) {
        synchronized (getInstance().labels) {
            String label = getInstance().labels.get(app.packageName);
            return label != null ? label : app.packageName;
        }
    }

    public static void saveLabel(String packageName, String label) {
        synchronized (getInstance().labels) {
            getInstance().labels.put(packageName, label);
        }
    }
}
