// Stand-in for the Crab crash-report SDK (com.baidu.crabsdk), which no registry serves. A crash
// reporter is a remote service: this one keeps the identity the app gives it and the activity
// now in front, and sends nothing anywhere.
package com.baidu.crabsdk;

import android.app.Activity;
import android.app.Application;

public final class CrabSDK {
    private static Application application;
    private static String appKey;
    private static String uid;
    private static String userName;
    private static String channel;
    private static String currentActivity;

    private CrabSDK() {
    }

    public static void init(Application app, String key) {
        application = app;
        appKey = key;
    }

    public static void setUid(String value) {
        uid = value;
    }

    public static void setUserName(String value) {
        userName = value;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static void onResume(Activity activity) {
        currentActivity = activity.getClass().getName();
    }

    public static void onPause(Activity activity) {
        if (activity.getClass().getName().equals(currentActivity)) {
            currentActivity = null;
        }
    }

    public static void doActivityStart(Activity activity) {
    }

    public static void doActivityStop(Activity activity) {
    }
}
