package com.baidu.androidstore.appmanager;

import android.content.Context;

import com.baidu.androidstore.settings.DownloadLimitConfig;
import com.baidu.androidstore.utils.DeviceUtils;

/**
 * The mobile-data download limit: away from Wi-Fi, a download larger than the configured size
 * (MB), or of an app the server marks with a download limit, asks the user first.
 */
public class AppInstallChecker {

    /**
     * Whether the download may start without asking.
     */
    public static boolean isDownloadAllowed(Context context, long size, boolean hasLimit) {
        if (DeviceUtils.isWifiConnected(context)) {
            return true;
        }
        if (hasLimit) {
            return false;
        }
        int limit = DownloadLimitConfig.sizeLimit;
        return limit <= 0 || size <= limit * 1024L * 1024L;
    }

    /**
     * The configured limit in MB, shown in the confirmation dialog.
     */
    public static int getDownloadLimit(Context context) {
        return DownloadLimitConfig.sizeLimit;
    }
}
