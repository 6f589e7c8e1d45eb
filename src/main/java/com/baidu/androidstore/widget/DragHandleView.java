/*
 * A horizontal bar hosting one child view as a draggable handle whose center x is kept in
 * handlePosition. Layout recenters the handle; moveBy and setPosition shift it within the bar and
 * report each applied move to a DragHandleListener, and drawChild translates the handle to its
 * current left edge when drawing. A release or cancel while dragging animates the handle back to
 * the center with a Scroller that drawChild advances on each frame.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.baidu.androidstore.Styleable;

public class DragHandleView extends FrameLayout {

    private GestureDetector gestureDetector;
    private Scroller scroller;

    /**
     * Gets onDragMove after each applied move and onDragEnd on release; may be null.
     */
    DragHandleListener moveListener;
    boolean interceptTouch = false;
    
    /**
     * 起始位置的偏移量，对应到拖拽句柄view中心置于该view中心点
     */
    private int handlePosition = 0;
    /**
     * Cleared on release or cancel in onTouchEvent; while it is true, that release starts the
     * return animation.
     */
    boolean dragging = false;
    
    public View handleView;

    /**
     * 构造方法，尝试读取XML中的一些属性，如handle的背景图片，因为句柄的宽度不是固定的，
     * 通过FrameLayout包裹来实现
     */
    public DragHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * 读取属性
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Touch events reach the gesture listener through onTouchEvent.
        gestureDetector = new GestureDetector(new HandleGestureListener(this));
        handleView = new View(context);

        TypedArray a = context.obtainStyledAttributes(attrs,
                Styleable.DragHandleView);
        // Defaults to 200 pixels when the attribute is absent.
        float handleWidth = a.getDimension(Styleable.DragHandleView_handleWidth, 200);
        Drawable bgDrawable = a.getDrawable(Styleable.DragHandleView_handleBackground);
        a.recycle();

        if (bgDrawable != null) {
            handleView.setBackgroundDrawable(bgDrawable);
        } else {
            // Fallback fill used when no background drawable is given.
            handleView.setBackgroundColor(0x77000000);
        }

        // A height of -1 is MATCH_PARENT, so the handle spans the full height of the bar.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int) handleWidth, -1);
        addView(handleView, layoutParams);
    }

    /**
     * 是否在句柄上
     */
    private boolean isInHandle(float x) {
    	// Hit test against the handle's current edges; both edge values count as inside.
    	int left = getHandleLeft();
    	int right = getHandleRight();
        if ((x < left) || (x > right)) {
            return false;
        }
        return true;
    }

    /**
     * 计算句柄的左边缘位置
     */
    private int leftEdgeOf(int position) {
        return position - handleView.getWidth() / 2;
    }

    /**
     * 通知句柄拖拽，计算偏移量，及相对中点的距离
     */
    private void notifyMove() {
        if (moveListener != null) {
            // x is the handle's left edge when centered; the listener gets the distance from that
            // spot (positive when left of center) and x itself. With a 600-pixel bar and a
            // 200-pixel handle, x = 200, and a left edge at 150 reports 50.
            int x = (getWidth() / 2) - (handleView.getWidth() / 2);
            moveListener.onDragMove(x - getHandleLeft(), x);
        }
    }

    /**
     * 计算句柄的右边缘位置
     */
    private int rightEdgeOf(int position) {
        return position + handleView.getWidth() / 2;
    }

    /**
     * 句柄移动
     */
    public void moveBy(int offset) {
        // A positive offset moves the handle left. The move is dropped, not clamped, when either
        // edge would leave the bar, so a drag past the end leaves the handle where it was.
        int newHandlePos = handlePosition - offset;
        if (leftEdgeOf(newHandlePos) >= 0
                && rightEdgeOf(newHandlePos) <= getWidth()) {
            handlePosition = newHandlePos;
            postInvalidate();
            notifyMove();
        }
    }

    /**
     * 设定句柄位置
     */
    public void setPosition(int newHandlePos, boolean animate) {
        if (leftEdgeOf(newHandlePos) >= 0
                && rightEdgeOf(newHandlePos) <= getWidth()) {
        	// An animated request is ignored while a Scroller is still set; the positions arrive
        	// later through drawChild.
        	if (animate) {
        		if (scroller == null) {
        			scroller = new Scroller(getContext(), new DecelerateInterpolator());
        			int start = handlePosition;
        			int dis = newHandlePos - handlePosition;
        			// Animates only x, from the current center to the target center, over 400 ms.
        			scroller.startScroll(start, 0, dis, 0, 400);
    	            postInvalidate();
        		}
        	} else {
	            handlePosition = newHandlePos;
	            invalidate();
	            notifyMove();
        	}
        }
    }
    
    public boolean isDragging() {
    	return dragging;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    	// Each frame applies the Scroller's current x through a non-animated setPosition, whose
    	// invalidate schedules the next frame; once the scroll ends the Scroller is dropped so a
    	// new animation can start.
    	if (scroller != null) {
    		if (scroller.computeScrollOffset()) {
    			int newPos = scroller.getCurrX();
    			setPosition(newPos, false);
    		}else{
    			scroller = null;
    		}
    		
    	}
        boolean res;
        if (child == handleView) {
            canvas.save();
            // The handle is laid out at x 0, so translating by its left edge draws it in its
            // current place without a new layout.
            canvas.translate(getHandleLeft(), 0);
            res = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
        } else {
            res = super.drawChild(canvas, child, drawingTime);
        }
        
        return res;
    }
    
    public int getHandleLeft() {
    	return leftEdgeOf(handlePosition);
    }
    
    public int getHandleRight() {
    	return rightEdgeOf(handlePosition);
    }

    /**
     * 重写用来调整句柄初始位置
     */
    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right,
            int bottom) {
        super.onLayout(isChanged, left, top, right, bottom);

        if (isChanged) {
            // Any change of bounds resets the handle to the center, discarding an earlier
            // position.
            handlePosition = getWidth() / 2;
            if (handlePosition > 0) {
                invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the gesture detector first, and its result is what this method
        // returns.
        boolean res = gestureDetector.onTouchEvent(event);

        int eventAction = event.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 拖拽需要释放回缩
                if (dragging) {
                	dragging = false;
                	// Starts the return to the center; onDragEnd is called right away, before the
                	// animation finishes.
                	setPosition(getWidth() / 2, true);
                    if (moveListener != null) {
                        moveListener.onDragEnd();
                    }
                }
        }
        return res;
    }
    
    public void setHandleBackgroundDrawable(Drawable d) {
    	handleView.setBackgroundDrawable(d);
    }
    
    public void setHandleBackgroundResource(int resId) {
        handleView.setBackgroundResource(resId);
    }
    
    public void setHandleWidth(int newWidth) {
    	// The layout params exist because readAttributes added the handle with them.
    	handleView.getLayoutParams().width = newWidth;
    	requestLayout();
    }

    /**
     * 注册句柄拖拽的侦听器
     */
    public void setOnHandleMoveListener(DragHandleListener listener) {
        moveListener = listener;
    }
}
