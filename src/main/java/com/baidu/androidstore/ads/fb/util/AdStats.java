/*
 * Stand-in for the Facebook-ad statistics: the ad network and its reporting are not rebuilt, so
 * requests, fills and clicks are only logged. The tracking id is real: it ties the reports of one
 * ad slot and text together.
 */
package com.baidu.androidstore.ads.fb.util;

import android.content.Context;

import com.baidu.androidstore.utils.Logger;

public class AdStats {

    public static String buildStatContent(String event, int index, String body) {
        return event + "_" + index + "_" + (body == null ? 0 : body.hashCode());
    }

    public static void reportRequest(Context context, String event, int position) {
        Logger.d("AdStats", "request " + event + " at " + position);
    }

    public static void reportFilled(Context context, String trackingId) {
        Logger.d("AdStats", "filled " + trackingId);
    }

    public static void reportClick(Context context, String trackingId) {
        Logger.d("AdStats", "click " + trackingId);
    }
}
