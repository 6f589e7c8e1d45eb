/*
 * Drives dragging of a SlidingUpPanelLayout as a ViewDragHelper callback, reading and writing the
 * layout's fields directly. The helper may capture a child only while unableToDrag is off and the
 * child's params are marked slideable, and a capture makes all children visible. Each drag
 * position is clamped to the slide range and passed to onPanelDragged. On release a target top is
 * chosen from velocity, offset and anchor point and the helper settles there; once the helper is
 * idle, the offset is recomputed and the matching state is set and dispatched.
 */
package com.baidu.androidstore.widget;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

class PanelDragCallback extends ViewDragHelper.Callback {
    final SlidingUpPanelLayout panel;

    PanelDragCallback(SlidingUpPanelLayout panel) {
        super();
        this.panel = panel;
    }

    @Override
    public int getViewVerticalDragRange(View child) {
        return panel.slideRange;
    }

    /**
     * Keeps the dragged panel within its sliding range.
     */
    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        final int collapsedTop;
        final int expandedTop;
        if (panel.isSlidingUp) {
            collapsedTop = panel.getSlidingTop();
            expandedTop = collapsedTop + panel.slideRange;
        } else {
            expandedTop = panel.getPaddingTop();
            collapsedTop = expandedTop - panel.slideRange;
        }
        // Limits top to the range between the two edge tops: with collapsedTop 100 and slideRange
        // 400, a top of 50 becomes 100 and a top of 600 becomes 500.
        return Math.min(Math.max(top, collapsedTop), expandedTop);
    }

    /**
     * Once the drag helper is idle, updates the panel state from the current
     * slide offset: expanded, anchored or collapsed.
     */
    @Override
    public void onViewDragStateChanged(int state) {
        int anchorOffset = (int) (panel.anchorPoint * panel.slideRange);
        if (panel.dragHelper.getViewDragState() == 0) { // is it idle?
            int top = panel.slideableView.getTop();
            int slidingTop = panel.getSlidingTop();
            if (panel.isSlidingUp) {
                // The offset is the distance from the sliding top as a fraction of the range, e.g.
                // top 300, sliding top 100 and range 400 give 0.5 when sliding up.
                panel.slideOffset = (float) (top - slidingTop) / panel.slideRange;
            } else {
                panel.slideOffset = (float) (slidingTop - top) / panel.slideRange;
            }

            // Each state is set and dispatched only when it differs from the current one, so
            // repeated idle events do not repeat callbacks; anchored needs an exact float match
            // with the anchor fraction after truncation to whole pixels.
            if (panel.slideOffset == 0) {
                if (panel.slideState != PanelState.EXPANDED) {
                    panel.updateObscuredViewVisibility();
                    panel.slideState = PanelState.EXPANDED;
                    panel.dispatchOnPanelExpanded(panel.slideableView);
                }
            } else if (panel.slideOffset == (float) anchorOffset / panel.slideRange) {
                if (panel.slideState != PanelState.ANCHORED) {
                    panel.updateObscuredViewVisibility();
                    panel.slideState = PanelState.ANCHORED;
                    panel.dispatchOnPanelAnchored(panel.slideableView);
                }
            } else if (panel.slideState != PanelState.COLLAPSED) {
                panel.slideState = PanelState.COLLAPSED;
                panel.dispatchOnPanelCollapsed(panel.slideableView);
            }
        }
    }

    /**
     * Settles the released panel at the edge or anchor point chosen from the
     * release velocity and the current slide offset.
     */
    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        // The starting target is the sliding top, moved up by the range when not sliding up.
        int top;
        if (!panel.isSlidingUp) {
            top = panel.getSlidingTop();
            top -= panel.slideRange;
        } else {
            top = panel.getSlidingTop();
        }

        final int anchorOffset;
        final float anchorPos;
        if (panel.anchorPoint != 0) {
            if (panel.isSlidingUp) {
                anchorOffset = (int) (panel.anchorPoint * panel.slideRange);
                anchorPos = (float) anchorOffset / panel.slideRange;
            } else {
                anchorOffset = panel.panelHeight - (int) (panel.anchorPoint * panel.slideRange);
                anchorPos = (float) (panel.panelHeight - anchorOffset) / panel.slideRange;
            }

            // A downward fling, or a resting offset at or past the midpoint between the anchor and
            // 1, moves a full range; with anchor 0.5 that threshold is 0.75, a resting offset from
            // 0.25 up to 0.75 goes to the anchor, and an upward fling keeps the start.
            if (yvel > 0 || (yvel == 0 && panel.slideOffset >= (1 + anchorPos) / 2)) {
                // move to the opposite edge
                top += panel.slideRange;
            } else if (yvel == 0 && panel.slideOffset < (1 + anchorPos) / 2
                    && panel.slideOffset >= anchorPos / 2) {
                // move to the anchor point
                top = (int) (top + panel.slideRange * panel.anchorPoint);
            }
        } else {
            if (yvel > 0 || (yvel == 0 && panel.slideOffset > 0.5f)) {
                top += panel.slideRange;
            }
        }
        int left = releasedChild.getLeft();
        panel.dragHelper.settleCapturedViewAt(left, top);
        panel.invalidate();
    }

    /**
     * This callback will be called when the child view is being dragged
     */
    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        panel.onPanelDragged(top);
        panel.invalidate();
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        // only capture the view when dragging is not disabled and the sliding
        // view is set slidable
        if (panel.unableToDrag) {
            return false;
        }
        // The child's params must be SlidingPanelLayoutParams, or this cast throws.
        return ((SlidingPanelLayoutParams) child.getLayoutParams()).slideable;
    }

    @Override
    public void onViewCaptured(View capturedChild, int activePointerId) {
        panel.setAllChildrenVisible();
    }
}
