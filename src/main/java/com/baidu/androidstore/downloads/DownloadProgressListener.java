package com.baidu.androidstore.downloads;

/**
 * Callback for a download's byte progress, invoked by DownloadDispatcher on the main thread.
 */
public interface DownloadProgressListener {

    void onProgress(long downloadId, int status, long bytesSoFar);

}
