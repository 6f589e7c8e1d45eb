/*
 * Keeps a weak reference to the most recently resumed activity and, when a package is installed,
 * has UiUtils2 handle it on that activity. SuperActivity holds its activity on resume and releases
 * it on destroy, and the single static field means at most one activity is referenced at a time.
 */
package com.baidu.androidstore.ui.appstatus;

import android.app.Activity;
import android.os.Handler;

import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

import java.lang.ref.WeakReference;

public class PackageInstalledNotifier {
    private static final String TAG = "PackageInstalledNotifier";

    static WeakReference<Activity> currentActivity;

    public static void holdActivity(Activity activity) {
        if (currentActivity != null) {
            Logger.log(TAG, "clear - " + currentActivity.get());
            currentActivity.clear();
            currentActivity = null;
        }

        currentActivity = new WeakReference<>(activity);
        Logger.log(TAG, "hold - " + activity);
    }

    public static void releaseActivity(Activity activity) {
        // Releases only when the given activity is the one held, so an older activity destroyed
        // after a newer one resumed leaves the newer reference in place.
        if (currentActivity != null && currentActivity.get() == activity) {
            currentActivity.clear();
            currentActivity = null;
            Logger.log(TAG, "release - " + activity);
        }
    }

    public static void notifyPackageInstalled(final String packageName) {
        Handler mainHandler = UiUtils2.getMainHandler();
        // The reference is read inside the posted task on the main thread, so an activity that is
        // released or collected in the meantime is skipped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentActivity != null) {
                    Activity activity = currentActivity.get();
                    if (activity != null) {
                        UiUtils2.handlePackageInstalled(activity, packageName);
                        Logger.log(TAG, "notify - " + activity);
                    }
                }
            }
        });
    }
}
