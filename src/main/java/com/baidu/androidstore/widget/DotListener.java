/*
 * Callback told whether a notification dot should currently be shown.
 */
package com.baidu.androidstore.widget;

public interface DotListener {
	void onDotChanged(boolean hasDot);
}
