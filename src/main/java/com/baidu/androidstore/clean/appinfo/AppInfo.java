/*
 * Keeps per-package app details for the cleaner. Installed apps are built from a PackageInfo;
 * uninstalled ones hold only a package name and get their icon and label from AppInfoProvider.
 * updateFromPackageInfo copies flags, uid, system status, app type and APK path, and keeps the
 * PackageInfo and icon only through weak references. Once a reference is cleared, getPackageInfo
 * queries the provider again and refreshes these fields. Accessors call ensureLoaded first, so
 * data dropped by reset() is reloaded on the next access.
 */
package com.baidu.androidstore.clean.appinfo;

import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.baidu.androidstore.StoreApplication;

import java.io.File;
import java.lang.ref.WeakReference;

public class AppInfo {
    public String packageName;
    /**
     * Weak, so the PackageInfo may be collected; null means it was never loaded or was cleared by
     * reset, which is what ensureLoaded checks.
     */
    private WeakReference<PackageInfo> packageInfoRef;
    private WeakReference<Drawable> iconRef;
    private String label;
    private File apkFile;

    public int uid = -1;
    private int flags = 0;
    /**
     * Set to 1 when the provider reports type 0 or 1 and to -1 otherwise; stays 0 until loaded and
     * returns to 0 after reset.
     */
    private int appType = 0;

    private long size = -1;
    private long cacheSize = -1;

    private long installTime = -1;
    private long lastUpdateTime = -1;

    /** 是否从packageManager中可以查询到 */
    private boolean installed = true;

    private long timestamp = 0;

    public boolean systemApp;

    // only used for uninstalled apps
    AppInfo(String pkgName) {
        packageName = pkgName;
        installed = false;
    }

    // for installed apps
    AppInfo(PackageInfo pkg) {
        packageName = pkg.packageName;
        updateFromPackageInfo(pkg);
    }

    /**
     * Reentrant: the getFirstInstallTime call at the end goes back through getPackageInfo, which
     * finds pkg in the freshly set packageInfoRef and returns it instead of querying again.
     */
    private void updateFromPackageInfo(PackageInfo pkg) {
        synchronized (this) {
            this.packageInfoRef = new WeakReference<PackageInfo>(pkg);

            if (pkg.applicationInfo != null) {
                flags = pkg.applicationInfo.flags;
            } else {
                return;
            }
            int appType = AppInfoProvider.queryAppType(packageName);
            if (appType == 0 || appType == 1) {
                this.appType = 1;
            } else {
                this.appType = -1;
            }

            uid = pkg.applicationInfo.uid;
            systemApp = ((flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
                    || ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
            String sourceDir = pkg.applicationInfo.sourceDir;
            apkFile = sourceDir != null ? new File(sourceDir) : null;

            // A stored 0 is turned into -1 because getFirstInstallTime recomputes only when the
            // value is below zero.
            if (this.installTime <= 0) {
                this.installTime = -1;
                getFirstInstallTime();
            }
        }
    }

    /**
     * Loads only when no reference exists; a reference whose PackageInfo was collected is left for
     * getPackageInfo to refresh.
     */
    private synchronized void ensureLoaded() {
        if (installed && packageInfoRef == null) {
            getPackageInfo();
        }
    }

    private Drawable loadIcon() {
        // Only a non-null icon is cached, so a failed fetch is tried again on the next getIcon.
        Drawable icon = AppInfoProvider.fetchIcon(this);
        if (icon != null) {
            iconRef = new WeakReference<Drawable>(icon);
        }
        return icon;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    /**
     * A user app, or an update of a system app, can be uninstalled.
     */
    public boolean isDeletable() {
        // ensureLoaded fills flags and systemApp first; for example, a system app with
        // FLAG_UPDATED_SYSTEM_APP gives true, while a plain system app gives false.
        ensureLoaded();
        return !systemApp || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    @SuppressWarnings("unused")
    public boolean isUserApp() {
        ensureLoaded();
        return (appType == 1);
    }

    public PackageInfo getPackageInfo() {
        if (!installed) {
            return null;
        }

        // A cleared weak reference triggers a new query through the provider; a null result is
        // returned as is and leaves the cached fields untouched.
        PackageInfo pinfo = packageInfoRef != null ? packageInfoRef.get() : null;
        if (pinfo == null) {
            AppInfoProvider provider = AppInfoProvider.getInstance();
            pinfo = provider.queryPackageInfo(packageName);
            if (pinfo == null) {
                return null;
            }
            updateFromPackageInfo(pinfo);
        }
        return pinfo;
    }

    public Drawable getIcon() {
        if (!installed) {
            return AppInfoProvider.fetchIcon(this);
        }
        ensureLoaded();
        Drawable cachedIcon = iconRef != null ? iconRef.get() : null;
        if (cachedIcon != null) {
            return cachedIcon;
        }
        if (apkFile != null && apkFile.exists()) {
            return loadIcon();
        } else {
            return null;
        }
    }

    public String getLabel() {
        if (!installed) {
            return AppInfoProvider.fetchLabel(this);
        }
        ensureLoaded();
        // The label is held strongly, unlike the icon, so it lasts until reset; a missing APK or
        // missing package info falls back to packageName without caching it.
        if (label != null) {
            return label;
        }
        if (apkFile == null || !apkFile.exists()) {
            return packageName;
        }
        PackageInfo pinfo = getPackageInfo();
        if (pinfo == null) {
            return packageName;
        }
        PackageManager pm = StoreApplication.getAppContext().getPackageManager();
        label = pinfo.applicationInfo.loadLabel(pm).toString();
        AppInfoProvider.saveLabel(packageName, label);
        return label;
    }

    @TargetApi(9)
    public long getFirstInstallTime() {
        if (installed) {
            if (installTime < 0) {
                // Before API 9 PackageInfo has no firstInstallTime, so the APK file's modification
                // time is used instead, or 0 when there is no APK file.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                    ensureLoaded();
                    installTime = apkFile != null ? apkFile.lastModified() : 0;
                } else {
                    // get install time from PackageInfo
                    PackageInfo pInfo = getPackageInfo();
                    installTime = pInfo.firstInstallTime;
                }
            }
            return installTime;
        } else {
            return 0;
        }
    }

    /**
     * Clears cached package data so the next accessor reloads it through ensureLoaded; uid, flags,
     * systemApp and installTime are kept.
     */
    public void reset() {
        packageInfoRef = null;
        iconRef = null;
        label = null;
        size = -1;
        cacheSize = -1;
        apkFile = null;
        appType = 0;
    }
}
