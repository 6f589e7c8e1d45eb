/*
 * Receives a package name and its new state from AppStateManager, on the main thread.
 */
package com.baidu.androidstore.appmanager;

public interface AppStateChangeListener {
	
	public void onAppStateChanged(String pkg, AppState state);

}
