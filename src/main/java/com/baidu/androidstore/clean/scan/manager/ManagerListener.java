/*
 * Receives scan results for one CacheManager and records them in its state before other listeners
 * are told.
 */
package com.baidu.androidstore.clean.scan.manager;

import com.baidu.androidstore.clean.scan.model.CleanCategory;
import com.baidu.androidstore.clean.scan.model.ListenerSet;

import java.util.Map;

class ManagerListener extends ListenerSet {
	final CacheManager owner;

	ManagerListener(CacheManager holder) {
		owner = holder;
	}

	@Override
	public void onResult(Map<String, CleanCategory> result) {
		owner.state.cachedItems = result;
		// The map is saved to the shared store only when a loader is set and reports not loaded.
		if (owner.state.loader != null && !owner.state.loader.isLoaded()) {
			CleanManager.getInstance().getStore().setCaches(result);
		}
		super.onResult(result);
		// busy clears only after the listeners return, so it stays set during their callbacks.
		owner.busy = false;
	}
}
