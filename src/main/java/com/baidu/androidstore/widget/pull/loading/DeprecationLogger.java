/*
 * Logs a warning under the PullToRefresh tag that names a deprecated attribute and the attribute
 * to use in its place.
 */
package com.baidu.androidstore.widget.pull.loading;

import android.util.Log;

/**
 * Class that helps log of deprecation messages.
 *
 */
public class DeprecationLogger {

    private static final String LOG_TAG = "PullToRefresh";

    public static void logDeprecatedAttr(String deprecatedAttr, String replacementAttr) {
        Log.w(LOG_TAG, "You're using the deprecated " + deprecatedAttr + " attr, please switch over to " +
                replacementAttr);
    }

}
