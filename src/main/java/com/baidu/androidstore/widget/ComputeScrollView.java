/*
 * A ScrollView that reports getScrollY to a PositionListener on each scroll computation and
 * filters touch interception. Mostly horizontal drags are left to its children, and so are
 * downward drags while interception is off. Everything else goes to ScrollView's own interception.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ComputeScrollView extends ScrollView {

	private final static String TAG = ComputeScrollView.class.getSimpleName();
	private PositionListener scrollListener;
	private float totalDx;
	private float totalDy;
	private float lastY;
	private float lastX;
	private int interceptAction = -1;
	boolean horizontalDrag = false;
	private boolean interceptable = true;

	public ComputeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ComputeScrollView(Context context) {
		super(context);
	}

	public ComputeScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isInterceptable() {
		return interceptable;
	}

	public void computeScroll() {
		super.computeScroll();
		if (scrollListener != null) {
			scrollListener.onPositionChanged(getScrollY());
		}
	}

	/**
	 * DOWN resets the summed absolute x and y movement. A MOVE with more total horizontal than
	 * vertical travel sets horizontalDrag and returns false. Later MOVEs keep returning false
	 * until vertical travel overtakes while horizontal travel is above 4.
	 */
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			totalDy = 0;
			totalDx = 0;
			lastX = event.getX();
			lastY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			float y = event.getY();
			// A downward step is refused only after setIntercepted(false); upward steps still
			// reach the checks below.
			if (y - lastY > 0 && interceptable == false) {
				return false;
			}
			totalDx += Math.abs(x - lastX);
			totalDy += Math.abs(y - lastY);
			lastX = x;
			lastY = y;
			if (horizontalDrag && totalDy > totalDx && totalDx > 4.0f) {
				horizontalDrag = false;
			}

			if (horizontalDrag && interceptAction == MotionEvent.ACTION_MOVE) {
				return false;
			} else if (totalDx > totalDy) {
				horizontalDrag = true;
				interceptAction = MotionEvent.ACTION_MOVE;
				return false;
			}

			// 获取当前手指位置与按下时的横纵坐标的位移，水平方向变化大则父View不拦截
			break;
		default:
			break;
		}
		// Reached only without an early return. This resets horizontal mode before ScrollView
		// applies its own drag detection.
		interceptAction = event.getAction();
		horizontalDrag = false;
		return super.onInterceptTouchEvent(event);

	}

	public void setIntercepted(boolean intercepted) {
		this.interceptable = intercepted;
	}

	public void setOnScrollListener(PositionListener sc) {
		this.scrollListener = sc;
	}

}
