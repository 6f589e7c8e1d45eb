package com.baidu.androidstore.ads.fb.util;

import android.content.Context;

import com.baidu.androidstore.ui.jump.IntentLauncher;

/**
 * Handling of clicks on the store's ad placements.
 */
public class AdClickHandler {

    /**
     * An ad led to an app whose store detail could not be loaded: the app is opened in Google
     * Play instead.
     */
    public static void clickGpDownload(Context context, String packageName) {
        IntentLauncher.openGooglePlay("market://details?id=" + packageName, context);
    }
}
