package com.baidu.androidstore.downloads.provider;

import android.net.Uri;

/**
 * The download provider's addresses and the meaning of its status codes: 190 pending, 192
 * running, 193 paused by the app, 194 waiting to retry, 195 waiting for a network, 196 waiting for
 * Wi-Fi, 200 success, 400 to 599 errors (HTTP codes and the 47x and 48x/49x details).
 */
public final class DownloadContract {

    public static final String AUTHORITY = "com.baidu.androidstore.downloads";

    /** The app's own downloads. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");

    /** All downloads; the same rows, used for single-row reads. */
    public static final Uri ALT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/all_downloads");

    private DownloadContract() {
    }

    /**
     * An error status is replaced by the detail code of the step that failed, so the row and the
     * statistics tell the steps apart; any other status is kept as it is.
     */
    public static int combineStatus(int status, int detail) {
        return isStatusError(status) ? detail : status;
    }

    public static boolean isStatusError(int status) {
        return status >= 400 && status < 600;
    }

    /**
     * Success and errors are final; pending, running, paused and waiting are not.
     */
    public static boolean isFinalStatus(int status) {
        return (status >= 200 && status < 300) || isStatusError(status);
    }

    /**
     * Whether a failed download may be started again by itself: network and server failures may,
     * client errors, file and space errors may not.
     */
    public static boolean shouldRetry(int status) {
        return (status >= 471 && status <= 478) || status == 495 || status == 194
                || status == 195 || status == 196 || (status >= 500 && status < 600);
    }
}
