package com.baidu.androidstore.content.store.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.androidstore.Styleable;

/**
 * A top view over a content view that can be dragged up over it until only collapsedHeight of the
 * top view shows, and dragged down again to show it whole. The listener hears the share of the
 * top view shown (1 expanded, 0 collapsed) and the state. Dragging works while drag is enabled;
 * onContentScroll enables it only while the content's list is at its top.
 */
public class DragTopLayout extends FrameLayout {

    private View topView;
    private View dragContentView;
    private int topViewId = -1;
    private int dragContentViewId = -1;
    private int collapsedHeight;
    private int contentTop = -1;
    private boolean startExpanded = true;
    private boolean dragEnabled = true;
    private boolean dragging;
    private float lastY;
    private final int touchSlop;
    private CardState state = CardState.EXPANDED;
    private CardStateListener listener;

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.DragTopLayout);
            collapsedHeight = a.getDimensionPixelSize(Styleable.DragTopLayout_dtlCollapseOffset, 0);
            startExpanded = a.getBoolean(Styleable.DragTopLayout_dtlOpen, true);
            topViewId = a.getResourceId(Styleable.DragTopLayout_dtlTopView, -1);
            dragContentViewId = a.getResourceId(Styleable.DragTopLayout_dtlDragContentView, -1);
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topView = topViewId != -1 ? findViewById(topViewId) : getChildAt(0);
        dragContentView = dragContentViewId != -1 ? findViewById(dragContentViewId) : getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (dragContentView != null) {
            int height = Math.max(0, getMeasuredHeight() - collapsedHeight);
            dragContentView.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (topView == null || dragContentView == null) {
            return;
        }
        if (contentTop < 0) {
            contentTop = startExpanded ? getMaxTop() : collapsedHeight;
        }
        contentTop = clamp(contentTop);
        dragContentView.layout(0, contentTop, right - left, contentTop + dragContentView.getMeasuredHeight());
    }

    private int getMaxTop() {
        return Math.max(collapsedHeight, topView.getMeasuredHeight());
    }

    private int clamp(int top) {
        return Math.max(collapsedHeight, Math.min(getMaxTop(), top));
    }

    /**
     * Moves the content to the given top and tells the listener the share of the top view shown.
     */
    private void moveContentTo(int top) {
        if (topView == null || dragContentView == null) {
            return;
        }
        int target = clamp(top);
        dragContentView.offsetTopAndBottom(target - dragContentView.getTop());
        contentTop = target;
        int range = getMaxTop() - collapsedHeight;
        float ratio = range <= 0 ? 1f : (float) (contentTop - collapsedHeight) / range;
        CardState newState = ratio >= 1f ? CardState.EXPANDED
                : ratio <= 0f ? CardState.COLLAPSED : CardState.SLIDING;
        if (listener != null) {
            listener.onScroll(ratio);
            if (newState != state) {
                listener.onStateChange(newState);
            }
        }
        state = newState;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!dragEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // A pull down on a collapsed header or a push up on an open one starts a drag.
                if (Math.abs(dy) > touchSlop
                        && ((dy > 0 && contentTop < getMaxTop()) || (dy < 0 && contentTop > collapsedHeight))) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return dragEnabled;
            case MotionEvent.ACTION_MOVE:
                moveContentTo(contentTop + (int) (ev.getY() - lastY));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Settles on the nearer end.
                setExpanded(contentTop - collapsedHeight > (getMaxTop() - collapsedHeight) / 2);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setPanelListener(CardStateListener listener) {
        this.listener = listener;
    }

    public void setCollapsedHeight(int height) {
        collapsedHeight = height;
        requestLayout();
    }

    /**
     * Told on each scroll of the content whether its list is at the top: dragging the header is
     * only possible then.
     */
    public void onContentScroll(boolean atTop) {
        dragEnabled = atTop;
    }

    public void setExpanded(boolean expanded) {
        if (topView == null || dragContentView == null || getHeight() == 0) {
            startExpanded = expanded;
            contentTop = -1;
            return;
        }
        moveContentTo(expanded ? getMaxTop() : collapsedHeight);
    }
}
