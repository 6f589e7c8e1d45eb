/*
 * A LinearLayout that reports its vertical scroll offset to a PageIndexListener on every scroll
 * computation. While deciding on touch interception, it tracks summed finger movement so that
 * horizontal drags stay with its children. When interception is turned off, downward drags also
 * stay with its children.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ComputeLinearLayout extends LinearLayout {
	private final static String TAG = ComputeLinearLayout.class.getSimpleName();
	private PageIndexListener scrollListener;
	private float totalDy;
	private float totalDx;
	private float lastX;
	private float lastY;
	private int interceptAction = -1;
	boolean horizontalDrag = false;
	private boolean interceptable = true;

	public ComputeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ComputeLinearLayout(Context context) {
		super(context);
	}

	public void computeScroll() {
		super.computeScroll();
		if (this.scrollListener != null) {
			this.scrollListener.onPageIndex(getScrollY());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// 获取y轴上的偏移    
        float y = event.getY();
        float x = event.getX();
        switch (event.getAction()) {    
            case MotionEvent.ACTION_DOWN:    
            	totalDy = 0;
            	totalDx = 0;
                lastX = x;    
                lastY=y;    
                break;  
                  
            case MotionEvent.ACTION_MOVE:
            	// After setIntercepted(false), any downward step returns false before the totals
            	// are updated.
            	if (y - lastY > 0 && interceptable == false) {
					return false;
				}
                totalDx += Math.abs(x - lastX);    
                totalDy += Math.abs(y - lastY);    
                lastX=x;    
                lastY=y;    
                    
                if (horizontalDrag && totalDy>totalDx && totalDx > 4.0f) {
    				horizontalDrag = false;
                }
    				
                if (horizontalDrag && interceptAction == MotionEvent.ACTION_MOVE) {
                    return false;  
				} 
                else if (totalDx > totalDy) {
					horizontalDrag = true;
					interceptAction = MotionEvent.ACTION_MOVE; 
					return false;
				}
				
                //获取当前手指位置与按下时的横纵坐标的位移，水平方向变化大则父View不拦截    
                break;
            default:    
                break;
                } 
        
        // Reached only when no early return fired. The action is remembered and horizontal mode is
        // cleared before the superclass decides.
        interceptAction = event.getAction();  
        horizontalDrag = false;
        return super.onInterceptTouchEvent(event);
    }

	public void setIntercepted(boolean intercepted) {
		interceptable = intercepted;
	}

	public void setOnScrollListener(PageIndexListener internalListener) {
		this.scrollListener = internalListener;
	}
}
