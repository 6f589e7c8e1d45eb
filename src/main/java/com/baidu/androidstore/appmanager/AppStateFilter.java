/*
 * Holds a bit mask of AppState codes that AppStateManager tests each state against; a fresh filter
 * passes every state.
 */
package com.baidu.androidstore.appmanager;

/**
 *
 * 用来筛选状态
 *
 */
public class AppStateFilter {

	private int flags = -1;

	public void setFlags(AppState... states) {

		if (states != null) {
			// An empty array gives 0, so no state passes.
			flags = 0;
			for (AppState state : states) {
				flags |= state.code;
			}
		}
	}

	public boolean hasFlag(AppState state) {

		return state != null && (flags & state.code) != 0;
	}

	public void clearFlags(AppState...states) {
		if (states != null) {
			flags = ~0;
			for (AppState state : states) {
				flags &= ~state.code;
			}
		}	
	}
}
