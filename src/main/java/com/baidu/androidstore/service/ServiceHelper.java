package com.baidu.androidstore.service;

import android.os.Build;

/**
 * Switch of the accessibility auto-install: off while the low-storage dialog is up.
 */
public class ServiceHelper {

    public static boolean autoInstallEnabled = true;

    /**
     * Clicking the installer's buttons needs accessibility actions (API 16).
     */
    public static boolean isFeatureEnabled() {
        return autoInstallEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
