package com.baidu.androidstore.utils;

import android.content.Context;

import com.baidu.androidstore.config.AppConfig;

import java.io.File;

/**
 * Whether the device is rooted (an su binary is at one of its places) and whether this app was
 * given root: the answer of the last root request is kept in AppConfig.
 */
public class RootChecker {

    /**
     * The su binary at its usual place.
     */
    public static String getSuPath() {
        return "/system/bin/su";
    }

    /**
     * The su binary at the other place rooted devices put it.
     */
    public static String getAltSuPath() {
        return "/system/xbin/su";
    }

    /**
     * Whether the device has an su binary; the answer is kept in AppConfig.
     */
    public static boolean isRootGranted(Context context) {
        AppConfig config = AppConfig.getInstance(context);
        int rooted = config.getDeviceRooted();
        if (rooted == -1) {
            rooted = new File(getSuPath()).exists() || new File(getAltSuPath()).exists() ? 1 : 0;
            config.setDeviceRooted(rooted);
        }
        return rooted == 1;
    }

    /**
     * Whether this app was given root the last time it asked.
     */
    public static boolean hasRootPermission(Context context) {
        return AppConfig.getInstance(context).isRootGained();
    }

    /**
     * Whether the user said no to root (and never yes since).
     */
    public static boolean isRootRefused(Context context) {
        AppConfig config = AppConfig.getInstance(context);
        return !config.isRootGained() && config.getCancelRequestRootCount() > 0;
    }

    /**
     * Keeps the answer of a root request.
     */
    public static void setRootFlag(Context context, boolean granted) {
        AppConfig config = AppConfig.getInstance(context);
        config.setRootGained(granted);
        if (!granted) {
            config.setCancelRequestRootCount(config.getCancelRequestRootCount() + 1);
        }
    }
}
