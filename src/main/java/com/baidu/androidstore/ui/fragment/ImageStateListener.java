/*
 * Receives the STATE_* codes from ImagePreviewFragment and from its save and wallpaper tasks.
 */
package com.baidu.androidstore.ui.fragment;

public interface ImageStateListener {

	void onStateChanged(int state);
}
