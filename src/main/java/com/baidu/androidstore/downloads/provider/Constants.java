package com.baidu.androidstore.downloads.provider;

/**
 * Download constants.
 */
public class Constants {

    /** Sent when the row names no user agent. */
    public static final String DEFAULT_USER_AGENT = "AndroidStoreDownloadManager";
}
