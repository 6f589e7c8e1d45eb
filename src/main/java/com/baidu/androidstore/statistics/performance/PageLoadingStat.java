/*
 * Times how long one named page takes to load, once from cache and once from the network, and
 * reports each kind at most once per instance. start stamps the clock while either kind is still
 * unreported, and stop(cached) reports the elapsed milliseconds as "pageName:millis" under a stat
 * id chosen by the kind.
 */
package com.baidu.androidstore.statistics.performance;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

public class PageLoadingStat {

    private String pageName;
    private boolean networkReported = false;
    private boolean cacheReported = false;

    private long startNanos = 0;

    public PageLoadingStat(String pageName) {
        this.pageName = pageName;
    }

    public void start() {
        if (!networkReported || !cacheReported) {
            Logger.info("PageLoadingStat", "pageLoadingStart:" + pageName);
            startNanos = System.nanoTime();
        }
    }

    public void stop(boolean cached) {
        // Returns when both kinds are done or the requested kind already is.
        if ((cacheReported && networkReported) || (cached && cacheReported)
                || (!cached && networkReported)) {
            return;
        }

        // A zero stamp means start never ran.
        if (startNanos == 0) {
            Logger.warn("PageLoadingStat", "start not called:" + pageName);
            return;
        }

        // startNanos is not cleared, so a later stop of the other kind measures from the latest
        // start.
        long costMillis = DeviceUtils.nanosToMillis(System.nanoTime() - startNanos);
        String message = pageName + ":" + String.valueOf(costMillis);
        int statId;
        if (cached) {
            statId = 68131297;
        } else {
            statId = 68131296;
        }
        Logger.info("PageLoadingStat", message + " withCache:" + cached + " statID:" + statId);
        ActionDataManager.setString(StoreApplication.getAppContext(), statId, message);

        if (cached) {
            cacheReported = true;
        } else {
            networkReported = true;
        }
    }
}
