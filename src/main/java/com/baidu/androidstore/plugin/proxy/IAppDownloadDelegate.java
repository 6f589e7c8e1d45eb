package com.baidu.androidstore.plugin.proxy;

/**
 * Receives download progress updates, keyed by the app's appKey.
 */
public interface IAppDownloadDelegate {

    /**
     * The callback while the downloading progress of the app with specified appKey changed.
     *
     * @param appKey   The app's appKey.
     * @param progress The app's downloading progress.
     */
    void onAppProgressChanged(String appKey, int progress);

}
