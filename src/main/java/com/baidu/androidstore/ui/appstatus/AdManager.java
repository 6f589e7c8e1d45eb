/*
 * Stand-in for the ad start-up the launcher calls: the ad services are not rebuilt here, so the
 * initialisation that AdManagerTask runs in the background only logs that it ran.
 */
package com.baidu.androidstore.ui.appstatus;

import android.content.Context;

import com.baidu.androidstore.AppStore;
import com.baidu.androidstore.utils.Logger;

public final class AdManager {

    private AdManager() {
    }

    /**
     * Called by the launcher; the work runs as a background task.
     */
    public static void init(Context context) {
        AppStore.postBackgroundTask(new AdManagerTask("initAdManager", context.getApplicationContext()));
    }

    static void initialize(Context context) {
        Logger.d("AdManager", "ads initialised (no ad service in this build)");
    }
}
