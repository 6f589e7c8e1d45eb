// Stand-in for the Flurry analytics SDK (com.flurry.android), whose old static API no registry
// serves. Analytics record nothing remote: with logging on, events go to the device log only.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;

    private FlurryAgent() {
    }

    public static void setReportLocation(boolean report) {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setUserId(String userId) {
    }

    public static void logEvent(String event) {
        logEvent(event, null);
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        if (logEnabled) {
            Log.d(TAG, event + (parameters == null ? "" : " " + parameters));
        }
    }
}
