/*
 * Callbacks for a dialog being shown and for back presses running out.
 */
package com.baidu.androidstore.widget;

public interface DialogStateListener {
	public void onShow();
	public void onBackExhausted();
}
