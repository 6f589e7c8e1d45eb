/*
 * Measures the bytes received by the app's own UID from launcher creation until about 3 seconds
 * after the first apps fragment loads, and reports the count for the first two startups.
 * recordLaunch must run first to set the baseline. onFirstFragmentLoaded then reads and bumps the
 * persisted startup count and posts reportStartupTraffic on the given handler. All state is
 * static.
 */
package com.baidu.androidstore.statistics.performance;

import android.net.TrafficStats;
import android.os.Handler;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.Logger;

public class NetworkTrafficStat {

    /**
     * Stays 0 if recordLaunch was never called, so the later difference becomes the full receive
     * counter.
     */
    private static float startTrafficBytes = 0;
    private static int fragmentDelayMs = 3000;
    /**
     * Null until loaded once per process from AppConfig, then advanced in memory by
     * reportStartupTraffic.
     */
    private static Integer startupCount = null;

    public static void recordLaunch() {
        startTrafficBytes = currentTrafficBytes();
        Logger.info("NetworkStat", "launcherActivity onCreate bytes:" + startTrafficBytes);
    }

    public static void onFirstFragmentLoaded(Handler uiHandler) {
        AppConfig config = AppConfig.getInstance(StoreApplication.getAppContext());

        if (startupCount == null) {
            startupCount = config.getFirstStartupForStatNetowrk();
        }

        Logger.info("NetworkStat", "first apps fragment loading finished startupTimes:"
                + startupCount);

        // Only counts 0 and 1 are measured; bumping the persisted counter makes later startups
        // read 2 or more and skip.
        if (startupCount <= 1) {
            config.incrementFirstStartupForStatNetowrk();

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportStartupTraffic();
                }
            }, fragmentDelayMs);
        }
    }

    private static float currentTrafficBytes() {
        float current = -1;
        try {
            current = TrafficStats.getUidRxBytes(android.os.Process.myUid());
        } catch (Exception e) {
        }
        return current;
    }

    static void reportStartupTraffic() {
        // Rounds to the nearest byte: a baseline of 1,200,000 and a reading of 1,450,300.4 give
        // 250,300; a nonpositive difference is not reported.
        int bytes = (int) (currentTrafficBytes() - startTrafficBytes + 0.5f);
        Logger.info("NetworkStat", "bytes diff:" + bytes);
        if (bytes > 0) {
            int statId;
            if (startupCount == 0) {
                statId = 68131304;
            } else {
                statId = 68131305;
            }
            Logger.info("NetworkStat", "stat startup bytes:" + bytes + " startupCount:"
                    + startupCount);
            ActionDataManager.addInt(StoreApplication.getAppContext(), statId, bytes);
        }
        startupCount++;
    }

}
