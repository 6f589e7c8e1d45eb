/*
 * Receives an integer code from AppStateManager, called on the main looper thread.
 */
package com.baidu.androidstore.appmanager;

public interface InstallListener {
	public void onInstallChanged(int what);
}
