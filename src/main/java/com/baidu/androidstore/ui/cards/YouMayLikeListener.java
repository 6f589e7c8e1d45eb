package com.baidu.androidstore.ui.cards;

/**
 * Listener for YouMayLike card
 * 
 */
public interface YouMayLikeListener {
	/**
	 * Called only when a request returned at least one app, with cachedApps set to those apps.
	 */
	void onDataReady(YouMayLikeData data);
}
