/*
 * Receives the count from AppStateManager.notifyIgnoreUpdateChange, called on the main thread.
 */
package com.baidu.androidstore.appmanager;

/**
 *
 * 忽略更新的数量变化时回调
 *
 */
public interface IgnoreUpdateListener {
	public void onIgnoreUpdateChanged(int what);
}
