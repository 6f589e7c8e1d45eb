/*
 * Hook asked, for each touch event, whether to intercept it.
 */
package com.baidu.androidstore.widget;

import android.view.MotionEvent;

public interface TouchInterceptor {
	boolean onInterceptTouch(MotionEvent event);
}
