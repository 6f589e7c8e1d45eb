/*
 * A ListView that draws one extra header view pinned over its top edge, with the header's
 * placement and look set by an adapter implementing PinnedHeaderAdapter. The header is measured at
 * the list's width in onMeasure and laid out at the top in onLayout; updatePinnedHeader then asks
 * the adapter for a state at the first visible position: gone, shown at the top, or pushed upward
 * with fading alpha. dispatchDraw paints the header after the list children, and touches within
 * the header's height go to the header instead of the list. setAdapter takes the header and
 * scroll-listener roles from the adapter.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView2 extends ListView {

    private int headerWidth;
    private int headerHeight;

    private View pinnedHeaderView;
    private PinnedHeaderAdapter pinnedHeaderAdapter;
    private boolean pinnedHeaderVisible;
    private int headerState;
    /**
     * When true, updatePinnedHeader leaves the header's visibility and position untouched.
     */
    private boolean headViewHidden;

    public PinnedSectionListView2(Context context) {
        super(context);
    }

    public PinnedSectionListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeaderVisible) {
            // Drawn after the children so it covers them.
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float y = event.getY();
        boolean consumed = false;
        // Compares y with the header's height, not its bottom, so a header pushed to a negative
        // top still takes touches down to its full height, and such events are always reported
        // consumed.
        if (pinnedHeaderVisible && y <= pinnedHeaderView.getHeight()) {
            pinnedHeaderView.dispatchTouchEvent(event);
            consumed = true;
        } else {
            consumed = super.dispatchTouchEvent(event);
        }
        return consumed;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeaderView != null) {
            pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
            updatePinnedHeader(getFirstVisiblePosition());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeaderView != null) {
            // Measured with the list's own specs; the width kept is the spec's size, not the
            // header's measured width.
            measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = MeasureSpec.getSize(widthMeasureSpec);
            headerHeight = pinnedHeaderView.getMeasuredHeight();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof PinnedHeaderAdapter) {
            pinnedHeaderAdapter = (PinnedHeaderAdapter) adapter;
        }
        // OnScrollListener resolves to the AbsListView type this class inherits, so an adapter
        // implementing it also becomes the scroll listener.
        if (adapter instanceof OnScrollListener) {
            setOnScrollListener((AbsListView.OnScrollListener) adapter);
        }
    }

    public void setHideHeadView(boolean hidden) {
        this.headViewHidden = hidden;
    }

    /**
     * Sets the view that is drawn pinned at the top of the list.
     * 
     * @param headerView the pinned header view, or null for none
     */
    public void setPinnedHeaderView(View headerView) {
        pinnedHeaderView = headerView;

        // Disable vertical fading when the pinned header is present
        if (pinnedHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    public void updatePinnedHeader(int firstVisibleItem) {
        if (pinnedHeaderView != null && !headViewHidden) {
            // Needs an adapter implementing PinnedHeaderAdapter to have been set whenever a header
            // view is present and not hidden.
            int state = pinnedHeaderAdapter.getPinnedHeaderState(firstVisibleItem);

            switch (state) {
                case 0: {
                    // header gone
                    pinnedHeaderVisible = false;
                    break;
                }

                case 1: {
                    // header fully visible
                    pinnedHeaderAdapter.configurePinnedHeader(pinnedHeaderView, firstVisibleItem,
                            255);

                    // Re-laid out only if it has moved, e.g. after a push-up left it at a negative
                    // top.
                    if (pinnedHeaderView.getTop() != 0) {
                        pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
                    }

                    pinnedHeaderVisible = true;
                    break;
                }

                case 2: {
                    // header pushed up by the next section
                    View firstView = getChildAt(0);
                    if (firstView != null) {
                        int bottom = firstView.getBottom();
                        int itemHeight = firstView.getHeight();
                        int headerHeight = pinnedHeaderView.getHeight();
                        int y;
                        int alpha;

                        // When the first item's bottom rises above the header's bottom, the header
                        // shifts up by the difference and fades in proportion: height 100 and
                        // bottom 40 give y -60 and alpha 255*40/100 = 102.
                        if (bottom < headerHeight) {
                            y = (bottom - headerHeight);
                            alpha = 255 * (headerHeight + y) / headerHeight;
                        } else {
                            y = 0;
                            alpha = 255;
                        }
                        pinnedHeaderAdapter.configurePinnedHeader(pinnedHeaderView,
                                firstVisibleItem, alpha);
                        if (pinnedHeaderView.getTop() != y) {
                            // The new bottom uses the measured headerHeight field, which the local
                            // of the same name shadows elsewhere in this case.
                            pinnedHeaderView.layout(0, y, headerWidth, this.headerHeight + y);
                        }

                        pinnedHeaderVisible = true;
                    } else {
                        // With no children yet, returns before recording the state.
                        return;
                    }

                    break;
                }
            }
            headerState = state;
        }
    }
}
