/*
 * A FrameLayout that hands touch interception and touch handling to optional listeners. It also
 * catches exceptions thrown while dispatching window focus changes.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {
	private TouchFilter touchEventListener;
	private TouchInterceptor interceptTouchListener;

	public CustomFrameLayout(Context context) {
		super(context);
	}

	public CustomFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 系统方法抛出异常处理
	public void dispatchWindowFocusChanged(boolean hasFocus) {
		// Any exception from the framework dispatch is printed and dropped, so it never propagates
		// from here.
		try {
			super.dispatchWindowFocusChanged(hasFocus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (this.interceptTouchListener != null) {
			return this.interceptTouchListener.onInterceptTouch(event);
		}
		// Without an interceptor, touches are never intercepted here and go on to the children.
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (this.touchEventListener != null) {
			return this.touchEventListener.onFilterTouch(event);
		}
		// Without a filter, this layout consumes no touch events itself.
		return false;
	}

	// 注册事件派发器
	public void setOnInterceptTouchEventListener(TouchInterceptor internalListener) {
		this.interceptTouchListener = internalListener;
	}

	public void setOnTouchEventListener(TouchFilter internalListener) {
		this.touchEventListener = internalListener;
	}
}
