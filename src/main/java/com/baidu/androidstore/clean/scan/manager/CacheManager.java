/*
 * Pairs a fresh CacheState with a ManagerListener that writes scan results into that state and
 * then clears busy.
 */
package com.baidu.androidstore.clean.scan.manager;

import com.baidu.androidstore.clean.scan.model.ListenerSet;

public class CacheManager {
	final CacheState state;
	volatile boolean busy;
	private final ListenerSet listener;

	public CacheManager() {
		state = new CacheState();
		listener = new ManagerListener(this);
	}

}
