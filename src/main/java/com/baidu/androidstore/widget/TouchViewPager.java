/*
 * ViewPager that reports taps on the current page and decides, during each drag, whether its
 * parent may take the gesture. onTouchEvent records the down point, then on each move releases the
 * gesture to the parent for vertical drags, and for horizontal drags past the first or last page.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchViewPager extends ViewPager {

	SingleTapListener singleTapListener;
	PointF downPoint;
	PointF currentPoint;
	
	public void notifySingleTap(int position) {
		if(singleTapListener != null) {
			singleTapListener.onPageTapped(position);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch, including touches over child views, goes to this pager's onTouchEvent.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// Updated on every event, so ACTION_UP compares the down point with the last position
		// seen.
		currentPoint.x = ev.getX();
		currentPoint.y = ev.getY();
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			downPoint.x = ev.getX();
			downPoint.y = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if(MotionEvent.ACTION_MOVE == ev.getAction()) {
			float xDiff = ev.getX() - downPoint.x;
			float yDiff = ev.getY() - downPoint.y;
			// For example, on page 0 a drag of xDiff = 30 pulls toward before the first page, so
			// the parent may intercept.
			if(Math.abs(xDiff) > Math.abs(yDiff)) {
				if (getCurrentItem() == 0) {
					if(xDiff > 0) { //will scroll right, let the parent intercept
						getParent().requestDisallowInterceptTouchEvent(false);
					}
					
				}else if (getAdapter().getCount() == getCurrentItem() + 1) {
					if ( xDiff < 0) { //will scroll left, let the parent intercept
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				}else {
					getParent().requestDisallowInterceptTouchEvent(true);
				}

			}else {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			
		}
		// check for a click action
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// A lift within 1 pixel of the down point on both axes counts as a tap and is not
			// passed to super.
			if (Math.abs(downPoint.x - currentPoint.x) <= 1 
					&& Math.abs(downPoint.y - currentPoint.y) <= 1) {
					notifySingleTap(getCurrentItem());
			}else {
				return super.onTouchEvent(ev);
			}
		}else {
			return super.onTouchEvent(ev);
		}
		return true;
		
	}
	public TouchViewPager(Context context, AttributeSet set){
		super(context, set);
		// Allocated here because onTouchEvent writes into these points on its first event.
		downPoint = new PointF();
		currentPoint = new PointF();
	}
	public void setOnSingleTouchListener(SingleTapListener singleTapListener) {
		this.singleTapListener = singleTapListener;
	}
}
