/*
 * Integer counts by string key, kept in insertion order.
 */
package com.baidu.androidstore.feedback.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class CounterMap {
	private Map<String, Integer> counts = new LinkedHashMap<String, Integer>();

	/**
	 * Unboxes the stored value, so a key never put throws NullPointerException.
	 */
	public int getCount(String key) {
		return counts.get(key);
	}

	public Map<String, Integer> getCounts() {
		return counts;
	}

	public void putCount(String key, int count) {
		counts.put(key, count);
	}
}
