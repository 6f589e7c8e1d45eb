/*
 * Package-level mutable holder for a scan provider and the last result map; both start null until
 * assigned.
 */
package com.baidu.androidstore.clean.scan.manager;

import com.baidu.androidstore.clean.scan.model.CleanCategory;
import com.baidu.androidstore.clean.scan.model.ScanProvider;

import java.util.Map;

public class CacheState {
	ScanProvider loader;
	Map<String, CleanCategory> cachedItems;

	public CacheState() {
		loader = null;
		cachedItems = null;
	}

}
