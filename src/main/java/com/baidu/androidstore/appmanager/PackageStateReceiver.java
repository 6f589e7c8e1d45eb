/*
 * Keeps install state in step with the system's package broadcasts. Storage availability events
 * carry a package list, and each package is added or marked unavailable; every other action takes
 * the package name from the intent data. Adds and updates of other apps go to AppInstallManager
 * and then clear auto-install, ad-offer and storage-dialog state for that package; removals that
 * are part of a replace are ignored. A replace of this app itself cancels the upgrade notification
 * and refreshes state three seconds later.
 */
package com.baidu.androidstore.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.androidstore.service.AutoInstallService;
import com.baidu.androidstore.upgrade.UpgradeNotification;
import com.baidu.androidstore.user.UserTaskHandler;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiHandler;

public class PackageStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        /**
         * external storage available
         */
        if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
            String[] packageList = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            // A missing or empty package list does nothing.
            if (packageList != null && packageList.length > 0) {
                for (String pkg : packageList) {
                    Logger.d("PackageStateReceiver",
                            "EXTERNAL_APPLICATIONS_AVAILABLE pkg:" + pkg);
                    AppInstallManager.getInstance(context).addPackageSilently(pkg);
                }
            }
            /**
             * external storage unavailable
             */
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            String[] packageList = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            if (packageList != null && packageList.length > 0) {
                for (String pkg : packageList) {
                    Logger.d("PackageStateReceiver", "EXTERNAL_APPLICATIONS_UNAVAILABLE pkg:"
                            + pkg);
                    AppInstallManager.getInstance(context).onPackageUnavailable(pkg);
                }
            }
        } else {
            Uri data = intent.getData();
            if (data == null) {
                return;
            }
            // For package broadcasts the scheme-specific part of the package: URI is the package
            // name.
            final String schemeSpecificPart = data.getSchemeSpecificPart();
            Bundle extras = intent.getExtras();
            /**
             * package added or updated
             */
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // EXTRA_REPLACING on an add means an update, so it is reported as one; this app's
                // own update is skipped here and handled under ACTION_PACKAGE_REPLACED.
                if (extras.getBoolean(Intent.EXTRA_REPLACING, false)) {
                    /**
                     * package updated
                     */
                    if (!TextUtils.equals(context.getPackageName(), schemeSpecificPart)) {
                        AppInstallManager.getInstance(context).onPackageUpdated(schemeSpecificPart);
                    }
                } else {
                    /**
                     * package added
                     */
                    AppInstallManager.getInstance(context).onPackageAdded(schemeSpecificPart);
                }
                // These steps run for fresh adds and for updates, including this app's own.
                AutoInstallService.addPackage(context, schemeSpecificPart);
                AppInstallManager.getInstance(context).scheduleAdOffer(context,
                        schemeSpecificPart);
                StorageWarningDialog.getInstance(context).removePendingKey(schemeSpecificPart);
                StorageDialogManager.getInstance(context).removePendingPackage(schemeSpecificPart);

            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                /**
                 * package removed
                 */
                // prevent origin package name was removed when upgrading app
                if (!extras.getBoolean(Intent.EXTRA_REPLACING, false)) {
                    AppInstallManager.getInstance(context).onPackageRemoved(schemeSpecificPart);
                }

            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                /**
                 * application self updated
                 */
                if (TextUtils.equals(context.getPackageName(), schemeSpecificPart)) {
                    // Only this app's own replacement is handled; other apps' updates already
                    // arrive as ADDED with EXTRA_REPLACING.
                    UpgradeNotification notification = new UpgradeNotification(context);
                    notification.cancel();
                    // The cleanup waits 3000 ms on the UI handler, then removes the self-update
                    // download task if it is done and reports this package as updated.
                    UiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            AppDownloadManager.getInstance(context).removeSelfTaskIfDone();
                            UserTaskHandler.getInstance(context).getStage2Text(1);
                            AppInstallManager.getInstance(context).onPackageUpdated(
                                    schemeSpecificPart);
                        }
                    }, 3000);
                }
            }
        }
    }
}
