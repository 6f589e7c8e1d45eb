/*
 * Offers a static report call whose body is empty, so calling it changes nothing.
 */
package com.baidu.androidstore.clean.cache;

public class TrashReporter {
    private static int lastLevel = -1;

    public static void report(long justCleaned, long current, TrashType type, boolean finish, boolean isScanningInBackground,
                              boolean showNotification) {
    }
}
