/*
 * Callback that DownloadTask runs after execute returns.
 */
package com.baidu.androidstore.downloads.provider;

interface TaskListener {

    void onTaskCompleted(DownloadTask task);
}
