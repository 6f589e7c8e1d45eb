/*
 * Holds one private CacheState, created empty in the constructor.
 */
package com.baidu.androidstore.clean.scan.manager;

public class CacheOwner {
	private final CacheState state;

	public CacheOwner() {
		state = new CacheState();
	}

}
