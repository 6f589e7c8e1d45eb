/*
 * Reacts to install and uninstall events by pruning AppManager's update lists. On INSTALLED it
 * takes the record under the exact key from updateApps or extraUpdateApps; failing that it matches
 * by package name through packageKeyMap, accepting the match only when the installed version
 * reaches the update's version. It then removes the record and tells cache listeners the new
 * update count. On UNINSTALLED it removes the package's record, passing whether the package is no
 * longer installed, and marks the key DELETE.
 */
package com.baidu.androidstore.appmanager;

import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.downloads.provider.DownloadProvider;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.download.DownloadStatsCounter;
import com.baidu.androidstore.ui.appstatus.PackageInstalledNotifier;
import com.baidu.androidstore.utils.DeviceUtils;

class InstallStateListener implements AppStateChangeListener {

    final AppManager manager;

    InstallStateListener(AppManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAppStateChanged(String packageFullKey, AppState newState) {
        if (newState == AppState.INSTALLED) {
            final boolean deletePackage;
            AppUpdateInfo updateApp = manager.updateApps.get(packageFullKey);
            if (updateApp == null) {
                updateApp = manager.extraUpdateApps.get(packageFullKey);
            }

            if (updateApp != null) {
                updateApp.setState(newState);
                // The toast appears only when install-delete is configured, the download is
                // complete, the related dialog has been shown, the file still exists and the
                // download finished in the foreground (code 2).
                deletePackage = AppConfig.getInstance(manager.context).isInstallDelete();
                if (deletePackage) {
                    if (updateApp.isDownloadComplete()) {
                        if (AppConfig.getInstance(manager.context).isKeyDelInstalledPackageDialogShowed()) {
                            if (DeviceUtils.fileExists(updateApp.savePath)
                                    && updateApp.isDownloaded()) {
                                String toastContent = manager.context.getString(
                                        R.string.toast_delete_install_package, updateApp.name);
                                Toast.makeText(manager.context, toastContent, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                DownloadStatsCounter.getInstance(manager.context).recordInstallSuccess(updateApp);

                ActionDataManager.setString(manager.context, 68131229, updateApp.getAppId());

                PackageInstalledNotifier.notifyPackageInstalled(packageFullKey);
                // The engine's download entry for this app is removed whether or not the toast was
                // shown.
                DownloadProvider.removeDownload(manager.context, updateApp.getDownloadId());
            } else {
                // Key not tracked directly: match the installed package by its name
                String packageName = AppManagerUtils.getPackageFromKey(packageFullKey);

                // packageKeyMap maps a package name to the full key currently tracked for it.
                String existingPackageFullKey = manager.packageKeyMap.get(packageName);
                if (existingPackageFullKey == null) {
                    packageFullKey = null;
                } else {
                    updateApp = manager.updateApps.get(existingPackageFullKey);
                    if (updateApp == null) {
                        updateApp = manager.extraUpdateApps.get(existingPackageFullKey);
                    }

                    // The installed record is looked up by the incoming key, while the update
                    // record comes from the tracked key.
                    InstalledAppInfo installedApp = AppInstallManager.getInstance(manager.context)
                            .getAppInstall(packageFullKey);
                    if (updateApp == null || installedApp == null) {
                        packageFullKey = null;
                    } else if (installedApp.versionCode < updateApp.newVersionCode) {
                        packageFullKey = null;
                    } else {
                        packageFullKey = existingPackageFullKey;
                    }
                }
                // Records matched only by package name are removed with the flag set to true.
                deletePackage = true;
            }

            // removeExtraUpdateApp is tried only when removeUpdateApp returns false, through
            // short-circuit ||.
            if (packageFullKey != null
                    && (manager.removeUpdateApp(packageFullKey, deletePackage)
                    || manager.removeExtraUpdateApp(packageFullKey, deletePackage))) {
                manager.stateNotifier.notifyCacheListeners(manager.updateApps.size());
            }

        } else if (newState == AppState.UNINSTALLED) {
            String packageName = AppManagerUtils.getPackageFromKey(packageFullKey);

            String existingPackageFullKey = manager.packageKeyMap.get(packageName);
            // True when the package is no longer installed, and then passed as the removal flag.
            boolean hasUpgrade = !AppInstallManager.getInstance(manager.context).hasAppInstall(
                    packageName);
            if (existingPackageFullKey != null
                    && (manager.removeUpdateApp(existingPackageFullKey, hasUpgrade)
                    || manager.removeExtraUpdateApp(existingPackageFullKey, hasUpgrade))) {
                manager.stateNotifier.putAppState(existingPackageFullKey, AppState.DELETE);
                manager.stateNotifier.notifyCacheListeners(manager.updateApps.size());
            }
        }
    }

}
