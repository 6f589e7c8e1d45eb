/*
 * Callback receiving the index of the page that was tapped.
 */
package com.baidu.androidstore.widget;

public interface SingleTapListener {
	public void onPageTapped(int pageIndex);
}
