/*
 * Lays out two children: child 0 as content filling the layout inside its margins, and child 1 as
 * a drawer that slides in from the left edge. A ViewDragHelper moves the drawer by drag, by
 * left-edge swipe or through openDrawer and closeDrawer, and its callback keeps slideOffset
 * between 0 (hidden) and 1 (fully shown). onLayout places the drawer from slideOffset, while
 * onMeasure assigns drawerView and contentView, so nothing can be opened or laid out before the
 * first measure. An optional DrawerListener is told when the drawer closes, opens or starts
 * opening.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class LeftDrawerLayout extends ViewGroup {

    ViewDragHelper dragHelper;
    View drawerView;
    private View contentView;
    /**
     * Fraction of the drawer's width currently shown, from 0 to 1; onLayout reads it to place the
     * drawer.
     */
    float slideOffset;
    DrawerListener drawerListener;
    /**
     * Lets onDrawerStartOpening fire once per opening: it is set when the drawer closes and
     * cleared once the drawer moves. It only changes while a listener is set.
     */
    boolean drawerClosed = true;

    public LeftDrawerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        final float density = getResources().getDisplayMetrics().density;
        // Minimum fling speed of 400 dp per second, e.g. 800 px per second at density 2.
        final float minVel = 400 * density;
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View view, int pointId) {
                // Only the drawer can be dragged; the content view is never captured.
                return view == drawerView;
            }

            @Override
            public int getViewHorizontalDragRange(View view) {
                return drawerView == view ? view.getWidth() : 0;
            }

            @Override
            public int clampViewPositionHorizontal(View view, int left, int dx) {
                int width = view.getWidth();
                // Keeps the drawer's left edge between -width (hidden) and 0 (fully shown), so it
                // can't be pulled past either end.
                return Math.max(-width, Math.min(left, 0));
            }

            @Override
            public void onViewPositionChanged(View view, int left, int top, int dx, int dy) {
                int width = view.getWidth();
                // A 300 px drawer at left -150 gives (300 - 150) / 300 = 0.5.
                slideOffset = (float) (width + left) / width;
                if (slideOffset == 0) {
                    // A fully hidden drawer is made invisible so it doesn't draw.
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                invalidate();
                if (null != drawerListener) {
                    if (slideOffset == 0) {
                        drawerClosed = true;
                        drawerListener.onDrawerClosed();
                    } else if (slideOffset == 1) {
                        drawerClosed = false;
                        drawerListener.onDrawerOpened();
                    } else {
                        if (drawerClosed) {
                            drawerListener.onDrawerStartOpening();
                        }
                        drawerClosed = false;
                    }
                }
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointId) {
                // A swipe from the tracked edge captures the drawer even though the touch isn't on
                // it.
                dragHelper.captureChildView(drawerView, pointId);
            }

            @Override
            public void onViewReleased(View view, float velX, float velY) {
                float threshold = 0.5f;
                int childWidth = view.getWidth();
                // Fraction shown at release, e.g. left -100 on a 300 px drawer gives 200/300,
                // about 0.67.
                float direction = (1F * (view.getLeft() + childWidth)) / childWidth;
                boolean settleToOpen = false;
                // Any rightward velocity opens the drawer, zero velocity opens it only when more
                // than half is shown, and any leftward velocity closes it.
                if (velX > 0) {
                    settleToOpen = true;
                } else if (velX == 0
                        && (direction > threshold)) {
                    settleToOpen = true;
                }
                int finalLeft = 0;
                if (!settleToOpen) {
                    finalLeft = -childWidth;
                }
                // The settle animation then advances frame by frame through computeScroll.
                dragHelper.settleCapturedViewAt(finalLeft, view.getTop());
                invalidate();
            }
        });
        // Flag 1 is ViewDragHelper.EDGE_LEFT, so only swipes from the left edge reach
        // onEdgeDragStarted.
        dragHelper.setEdgeTrackingEnabled(1);
        dragHelper.setMinVelocity(minVel);
    }

    /**
     * Animates the drawer out, and does nothing before the first measure assigns drawerView.
     * slideOffset is set at once, so a layout pass during the animation places the drawer at its
     * hidden target.
     */
    public void closeDrawer() {
        if (null == drawerView) {
            return;
        }
        View child = drawerView;
        slideOffset = 0f;
        dragHelper.smoothSlideViewTo(child, -child.getWidth(), child.getTop());
        invalidate();
    }

    /**
     * Works like closeDrawer but slides the drawer to left 0, fully shown.
     */
    public void openDrawer() {
        if (null == drawerView) {
            return;
        }
        View child = drawerView;
        slideOffset = 1f;
        dragHelper.smoothSlideViewTo(child, 0, child.getTop());
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Keeps invalidating while the helper is still settling, so each frame advances the
        // animation.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // MarginLayoutParams are used for every child because onMeasure and onLayout cast each
        // child's params to that type.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            // If the helper throws ArrayIndexOutOfBoundsException, the trace is printed and the
            // event is not intercepted.
            result = dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View drawer = drawerView;
        final View content = contentView;

        // The content sits at its top and left margins with its measured size.
        MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
        int left = lp.leftMargin;
        int top = lp.topMargin;
        int right = left + content.getMeasuredWidth();
        int bottom = top + content.getMeasuredHeight();
        content.layout(left, top, right, bottom);

        lp = (MarginLayoutParams) drawer.getLayoutParams();
        int width = drawer.getMeasuredWidth();
        // The drawer ignores its left margin and is shifted by the shown fraction, e.g. width 300
        // and slideOffset 0.5 give left -150 and right 150.
        int offset = (int) (width * slideOffset);
        left = -width + offset;
        right = left + width;
        top = lp.topMargin;
        bottom = top + drawer.getMeasuredHeight();
        drawer.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as they are, whatever the mode, so this layout claims the full size
        // it is offered.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        // find drawer view
        View pendingDrawer = getChildAt(1);
        // Child 1 is the drawer, measured from its own width and height params; the layout needs
        // at least two children.
        MarginLayoutParams lp = (MarginLayoutParams) pendingDrawer.getLayoutParams();
        int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0 + lp.leftMargin + lp.rightMargin, lp.width);
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height);
        pendingDrawer.measure(childWidthSpec, childHeightSpec);
        // find content view child
        View pendingContent = getChildAt(0);
        lp = (MarginLayoutParams) pendingContent.getLayoutParams();
        // The content is forced to exactly the layout size minus its margins.
        childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY);
        childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
        pendingContent.measure(childWidthSpec, childHeightSpec);
        // These fields are assigned only here, so openDrawer, closeDrawer and onLayout all depend
        // on an earlier measure.
        drawerView = pendingDrawer;
        contentView = pendingContent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches this view, so the helper sees the whole
        // drag gesture.
        dragHelper.processTouchEvent(event);
        return true;
    }

    public void setOnDrawerListener(DrawerListener listener) {
        drawerListener = listener;
    }
}
