/*
 * Collects statistics for the clean result ad screen in static state. Exposure counts per package
 * build up in a map and are written as one string when flushed, while other events are recorded at
 * once. The fragmentVisible flag gates the exposure write, the show count and icon downloads, so
 * it must be set before those calls. The map is dropped after each flush whether or not it was
 * written.
 */
package com.baidu.androidstore.clean.ui;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class CleanCompleteAdsStat {
    public static final int CLEAN_COMPLETE_SHOW = 82331481;

    /**
     * Set true in the fragment's onViewCreated and false in onDestroyView after the exposure
     * flush.
     */
    public static boolean fragmentVisible = false;
    public static final String LOG_TAG = "CleanCompleteAdsStat";
    /**
     * Maps package name to exposure count; it is null until the first exposure and again after
     * each flush.
     */
    private static HashMap<String, Integer> exposedApps;

    public static void flushExposure() {
        Logger.log(LOG_TAG, "statExposureApp:mExpoApps==" + exposedApps);
        if (fragmentVisible && exposedApps != null) {
            // Builds a string such as [a_2,b_1,], with a comma after every entry; HashMap
            // iteration order is unspecified.
            StringBuilder sb = new StringBuilder();
            sb.append("[");

            for (Map.Entry<String, Integer> entry : exposedApps.entrySet()) {
                sb.append(entry.getKey() + "_" + entry.getValue());
                sb.append(",");
            }
            sb.append("]");
            ActionDataManager.setString(StoreApplication.getAppContext(), CLEAN_COMPLETE_DOWNLOAD_APP_DEPLOY, sb.toString());
        }
        // Cleared even when nothing was written, so counts gathered while the fragment was not
        // visible are lost.
        exposedApps = null;
    }

    public static void statShowFragment() {
        Logger.log(LOG_TAG, "statShowCleanCompleteAdsFragment :");
        if (fragmentVisible) {
            ActionDataManager.putInt(StoreApplication.getAppContext(),
                    CLEAN_COMPLETE_SHOW);
        }
    }

    public static void recordExposure(AppInfoOv ov) {

        Logger.log(LOG_TAG, "addExposureApp:" + ov.getPackageName());
        String pkgName = ov.getPackageName();
        if (exposedApps == null) {
            exposedApps = new HashMap<String, Integer>();
        }
        // The first sighting stores 1 and each repeat adds one, so three calls for one package
        // leave 3.
        Integer num = exposedApps.get(pkgName);
        if (num == null) {
            num = 1;
        } else {
            num = num + 1;
        }
        exposedApps.put(pkgName, num);
        // When a 31st distinct package arrives, the batch is flushed and the next call starts a
        // new map.
        if (exposedApps.size() > 30) {
            Logger.log(LOG_TAG, "exp app > 30 trigger save log");
            flushExposure();
        }
    }

    public static final int CLEAN_COMPLETE_DOWNLOAD_APP_DEPLOY = 68131312;
    public static final int CLEAN_COMPLETE_DOWNLOAD_APP_ICON = 68131313;
    public static final int CLEAN_COMPLETE_DOWNLOAD_APP_DETAIL = 68131314;


    public static final int CLEAN_APP_OPEN = 82331480;
    /**
     * Passed to setIndex on every ad card model the fragment builds.
     */
    public static final int CLEAN_ADS_SOURCE = 53;

    public static void statOpenDetail() {
        Logger.log(LOG_TAG, "statOpenDetail :");
        ActionDataManager.putInt(StoreApplication.getAppContext(),
                CLEAN_APP_OPEN);
    }

    public static void statDirectDownloadApp(AppInfoOv ovData) {
        Logger.log(LOG_TAG, "statDirectDownloadApp:" + ovData.getPackageName());
        // Unlike statDetailDownloadApp, this is recorded only while the fragment is visible.
        if (fragmentVisible) {
            ActionDataManager.setString(StoreApplication.getAppContext(), CLEAN_COMPLETE_DOWNLOAD_APP_ICON, ovData.getPackageName());
        }
    }

    public static void statDetailDownloadApp(AppInfoOv ovData) {
        Logger.log(LOG_TAG, "statDetailDownloadApp detail:" + ovData.getPackageName());
        ActionDataManager.setString(StoreApplication.getAppContext(), CLEAN_COMPLETE_DOWNLOAD_APP_DETAIL, ovData.getPackageName());
    }
}
