/*
 * Receives the integer code AppStateManager posts to cache listeners, on the main thread.
 */
package com.baidu.androidstore.appmanager;

public interface CacheListener {
	public void onCacheChanged(int what);
}
