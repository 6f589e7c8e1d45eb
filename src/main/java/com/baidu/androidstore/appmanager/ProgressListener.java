/*
 * Receives a package name and progress value from AppStateManager.notifyProgress, on the main
 * thread.
 */
package com.baidu.androidstore.appmanager;

public interface ProgressListener {
    public void onProgress(String pkg , int progress);
}
