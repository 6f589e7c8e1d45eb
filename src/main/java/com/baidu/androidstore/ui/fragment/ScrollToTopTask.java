/*
 * Runnable posted 200 ms after a scroll-to-top click, asking the adapter to refresh the items now
 * visible.
 */
package com.baidu.androidstore.ui.fragment;

class ScrollToTopTask implements Runnable {
	final HomeCardListFragment fragment;

	ScrollToTopTask(HomeCardListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.listAdapter.refreshVisibleItems();
	}
}
