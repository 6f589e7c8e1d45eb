/*
 * Called after SilentDownloadManager rebuilds its silent app list from a fetched task.
 */
package com.baidu.androidstore.appmanager;

public interface SilentTaskListener {

    public void onSilentTask();

}
