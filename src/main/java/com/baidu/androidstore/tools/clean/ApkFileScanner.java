/*
 * Turns files found during a file scan into APK entries: a file ending in .apk, in any letter
 * case, is parsed as a package archive for its label, package name and version. An entry is
 * flagged installed when an installed copy has the same or a higher version code, and residual
 * when the archive cannot be parsed. onScanStart first gathers the save paths of download, update
 * and ignored tasks, and createFileInfo then drops any APK at one of those paths, so that set must
 * be filled before files are handed in.
 */
package com.baidu.androidstore.tools.clean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.InstalledAppInfo;

import java.io.File;
import java.util.HashSet;
import java.util.Map;

public class ApkFileScanner extends FileScanTask {

    private PackageManager packageManager;
    private AppDownloadManager installedAppManager;
    private AppManager systemAppManager;
    private AppInstallManager installedAppStore;
    /**
     * Despite its name it holds absolute file paths (task save paths), which createFileInfo
     * compares against ApkFileInfo.path.
     */
    private HashSet<String> scannedPackageNames;

    public ApkFileScanner(Context context) {
        Context appContext = context.getApplicationContext();
        packageManager = appContext.getPackageManager();
        installedAppManager = AppDownloadManager.getInstance(appContext);
        systemAppManager = AppManager.getInstance(appContext);
        installedAppStore = AppInstallManager.getInstance(appContext);
        scannedPackageNames = new HashSet<String>();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public TrashItem createFileInfo(Context context, File file) {
        ApkFileInfo apkFileInfo = null;
        // Lower-casing first makes the check case-insensitive, so both app.apk and APP.APK are
        // accepted; any other file returns null.
        if (file.getName().toLowerCase().endsWith(".apk")) {
            apkFileInfo = new ApkFileInfo();
            apkFileInfo.path = file.getAbsolutePath();
            apkFileInfo.size = file.length();
            apkFileInfo.name = file.getName();
            apkFileInfo.modifiedTime = file.lastModified();
            apkFileInfo.type = 2;
            fillApkInfo(context, apkFileInfo);
            // A file still owned by a task gathered in onScanStart is discarded here after
            // parsing, so the caller gets null for it.
            if (scannedPackageNames.contains(apkFileInfo.path)) {
                apkFileInfo = null;
            }
        }
        return apkFileInfo;
    }

    /**
     * @param context     应用程序上下文
     * @param apkFileInfo 构造到指定的 ApkFileInfo 中去
     * @return 是否成功获取pkginfo, 安装包安装出错
     */
    public boolean fillApkInfo(Context context, ApkFileInfo apkFileInfo) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        // Flags 0 asks only for the basic package fields; a null result means the file is not a
        // readable archive, and the entry is marked residual.
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkFileInfo.path, 0);
        if (pkgInfo != null) {
            result = true;
            apkFileInfo.appName = pkgInfo.packageName;
            apkFileInfo.versionName = pkgInfo.versionName;
            apkFileInfo.versionCode = pkgInfo.versionCode;
            // Pointing both source dirs at the archive lets loadLabel below read the label from
            // the APK's own resources rather than from an installed package.
            pkgInfo.applicationInfo.sourceDir = apkFileInfo.path;
            pkgInfo.applicationInfo.publicSourceDir = apkFileInfo.path;
            apkFileInfo.fileName = (String) pkgInfo.applicationInfo.loadLabel(packageManager);
            // The lookup key combines package name and version code, so two archives of the same
            // app with different versions get different keys.
            apkFileInfo.packageName = AppManagerUtils.buildPackageKey(apkFileInfo.appName,
                    apkFileInfo.versionCode);
            InstalledAppInfo installed = installedAppStore.getAppInstall(apkFileInfo.packageName);
            // Example: installed version code 12 against archive 10, or both 12, marks the APK
            // installed; installed 9 against archive 10 leaves it false, as does having no
            // installed record.
            if (installed != null && installed.versionCode >= apkFileInfo.versionCode) {
                apkFileInfo.installed = true;
            }
        } else {
            apkFileInfo.residual = true;
        }
        return result;
    }

    @Override
    public void onScanStart() {
        super.onScanStart();

        // Each of the four sources below adds task save paths to the exclusion set; downloading
        // tasks are added without any state check.
        Map<String, AppDownloadTask> downloading = installedAppManager.getDownloadingTasks();
        for (AppDownloadTask task : downloading.values()) {
            scannedPackageNames.add(task.savePath);
        }

        // Collect tasks whose app is not installed
        Map<String, AppDownloadTask> finishedTasks = installedAppManager.getFinishedTasks();
        for (AppDownloadTask task : finishedTasks.values()) {
            if (task.getState() != AppState.INSTALLED) {
                scannedPackageNames.add(task.savePath);
            }
        }

        Map<String, ? extends AppDownloadTask> systemDownloading = systemAppManager.getUpdateApps();
        for (AppDownloadTask task : systemDownloading.values()) {
            scannedPackageNames.add(task.savePath);
        }

        Map<String, ? extends AppDownloadTask> systemCompleted = systemAppManager.getIgnoredApps();
        for (AppDownloadTask task : systemCompleted.values()) {
            scannedPackageNames.add(task.savePath);
        }
    }
}
