/*
 * Lays out two children: the first fills the layout less panelHeight, and the second is a panel
 * placed between its expanded top and slideRange pixels below it according to slideOffset. A
 * ViewDragHelper drives both dragging and settling, and its PanelDragCallback uses the
 * package-private methods grouped below. expandPanel, collapsePanel and anchorPanel go through
 * slideTo, which either starts a helper animation advanced by computeScroll or applies the state
 * at once. Calls made before the first layout are held in pendingOffset until onLayout. A touch
 * starts a drag only when its down event lands on the drag view and outside the panel's disabled
 * top band.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout of two children: the main content (first child) and a panel (second child) that
 * slides up over it from the bottom edge. Collapsed, only panelHeight pixels of the panel show
 * (0 by default, so the panel is hidden); expanded, the whole panel shows. Drags start on the drag
 * view (the panel itself until setDragView) and not inside the panel's top padding given by
 * setTouchdisablePaddingTop, where touches pass through to what is behind the layout.
 * The main screen's offline-update popup (res/layout/offline_panel.xml, ui/adapter/
 * OfflinePopupManager) is built on it. Offsets follow PanelDragCallback: 0 is expanded, 1 is
 * collapsed.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /** Minimum fling velocity (dp per second) the drag helper accepts. */
    private static final int MIN_FLING_VELOCITY = 400;

    /** Collapsed height of the panel, in pixels. */
    int panelHeight;
    /** How far the panel can slide, in pixels: its height less panelHeight. */
    int slideRange;
    /** The panel slides up from the bottom edge (always, in this app). */
    boolean isSlidingUp = true;
    /** 0 at the expanded edge, 1 at the collapsed edge. */
    float slideOffset = 1f;
    /** Anchor as a fraction of the slide range; 0 means no anchor. */
    float anchorPoint;
    /**
     * applyOffsetState sets this when a programmatic slide or a pending offset lands; the first
     * layout reads it to pick the starting offset.
     */
    PanelState slideState = PanelState.COLLAPSED;
    /**
     * Decided on each ACTION_DOWN and kept for the whole gesture, so later moves of a gesture that
     * began off the drag view never start a drag.
     */
    boolean unableToDrag;
    /**
     * The second child, found again on every measure; null when there is no visible second child.
     */
    View slideableView;
    final ViewDragHelper dragHelper;

    /**
     * The first child, set on every measure.
     */
    private View mainView;
    private View dragView;
    /**
     * True only when the last measure found a visible second child; touch handling and slideTo do
     * nothing without it.
     */
    private boolean canSlide;
    private boolean slidingEnabled = true;
    /**
     * True until the first layout and again after attach or detach, so the next layout places the
     * panel from the stored state or a pending offset.
     */
    private boolean firstLayout = true;
    private int touchDisablePaddingTop;
    private PanelStateListener panelListener;
    /** An expandPanel/collapsePanel before the first layout: applied once laid out. */
    private Float pendingOffset;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // The second argument is the helper's touch sensitivity.
        dragHelper = ViewDragHelper.create(this, 0.5f, new PanelDragCallback(this));
        // Converts dp per second to pixels per second; at density 2 a fling must reach 800 px/s.
        dragHelper.setMinVelocity(MIN_FLING_VELOCITY * density);
        // Clears the ViewGroup default that skips this view's own drawing.
        setWillNotDraw(false);
    }

    // ------------------------------------------------------------------ public API

    public void setPanelSlideListener(PanelStateListener listener) {
        panelListener = listener;
    }

    /** Touches in the panel's top band of this height (its transparent padding) start no drag. */
    public void setTouchdisablePaddingTop(int paddingTop) {
        // Negative values become 0, which switches the band off.
        touchDisablePaddingTop = Math.max(0, paddingTop);
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        // False until a measure has found a panel.
        return slidingEnabled && slideableView != null;
    }

    /** The view that starts drags; null means the whole panel. */
    public void setDragView(View view) {
        dragView = view;
    }

    public void setPanelHeight(int height) {
        // The re-measure that follows resizes the main view and recomputes slideRange.
        panelHeight = Math.max(0, height);
        requestLayout();
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    public void setAnchorPoint(float anchor) {
        // Values outside [0, 1) are ignored and leave the current anchor unchanged.
        if (anchor >= 0f && anchor < 1f) {
            anchorPoint = anchor;
        }
    }

    public boolean isExpanded() {
        return slideState == PanelState.EXPANDED;
    }

    public boolean isAnchored() {
        return slideState == PanelState.ANCHORED;
    }

    public boolean isCollapsed() {
        return slideState == PanelState.COLLAPSED;
    }

    public float getSlideOffset() {
        return slideOffset;
    }

    /** Slides the panel fully open; PanelStateListener.onPanelExpanded follows when it settles. */
    public boolean expandPanel() {
        // Returns true when the slide starts, is already there or is deferred until layout; false
        // only when laid out with no visible panel.
        return slideTo(0f);
    }

    /** Slides the panel to its collapsed height; onPanelCollapsed follows when it settles. */
    public boolean collapsePanel() {
        return slideTo(1f);
    }

    /** Slides the panel to the anchor point (or fully open without one). */
    public boolean anchorPanel() {
        // With anchorPoint 0 this is the same as expandPanel.
        return slideTo(anchorPoint);
    }

    // ------------------------------------------------------------------ used by PanelDragCallback

    /** The panel's top when fully expanded. */
    int getSlidingTop() {
        if (slideableView == null) {
            return getPaddingTop();
        }
        if (isSlidingUp) {
            // Example: height 800, bottom padding 0 and a 500 px panel give an expanded top of
            // 300.
            return getMeasuredHeight() - getPaddingBottom() - slideableView.getMeasuredHeight();
        }
        return getPaddingTop();
    }

    void onPanelDragged(int newTop) {
        if (slideRange <= 0) {
            // A panel no taller than panelHeight cannot move and counts as expanded.
            slideOffset = 0f;
        } else {
            int slidingTop = getSlidingTop();
            // Example: slidingTop 300, slideRange 440 and newTop 520 give (520 - 300) / 440 = 0.5.
            slideOffset = isSlidingUp ? (float) (newTop - slidingTop) / slideRange
                    : (float) (slidingTop - newTop) / slideRange;
        }
        dispatchOnPanelSlide(slideableView);
    }

    void dispatchOnPanelSlide(View panel) {
        if (panelListener != null) {
            panelListener.onPanelSlide(panel, slideOffset);
        }
    }

    void dispatchOnPanelExpanded(View panel) {
        if (panelListener != null) {
            panelListener.onPanelExpanded(panel);
        }
    }

    void dispatchOnPanelCollapsed(View panel) {
        if (panelListener != null) {
            panelListener.onPanelCollapsed(panel);
        }
    }

    void dispatchOnPanelAnchored(View panel) {
        if (panelListener != null) {
            panelListener.onPanelAnchored(panel);
        }
    }

    /** Hides the main view while an opaque panel covers it completely. */
    void updateObscuredViewVisibility() {
        if (mainView == null || slideableView == null || getChildCount() == 0) {
            return;
        }
        // Only a panel whose background reports itself opaque can hide the main view, and only
        // when its bounds contain the main view's bounds.
        boolean covered = hasOpaqueBackground(slideableView)
                && slideableView.getLeft() <= mainView.getLeft()
                && slideableView.getTop() <= mainView.getTop()
                && slideableView.getRight() >= mainView.getRight()
                && slideableView.getBottom() >= mainView.getBottom();
        // INVISIBLE rather than GONE keeps the main view measured and laid out.
        mainView.setVisibility(covered ? INVISIBLE : VISIBLE);
    }

    void setAllChildrenVisible() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only INVISIBLE children come back; GONE ones stay gone.
            if (child.getVisibility() == INVISIBLE) {
                child.setVisibility(VISIBLE);
            }
        }
    }

    // ------------------------------------------------------------------ sliding

    private boolean slideTo(float offset) {
        // Nothing moves yet, and the call still reports success.
        if (firstLayout || getHeight() == 0 || slideableView == null) {
            // Not laid out yet: the first layout places the panel there.
            pendingOffset = offset;
            return true;
        }
        if (!canSlide) {
            return false;
        }
        // Example: slidingTop 300, slideRange 440 and offset 0.25 give 300 + 110 = 410; the cast
        // truncates fractions.
        int y = isSlidingUp ? (int) (getSlidingTop() + offset * slideRange)
                : (int) (getSlidingTop() - offset * slideRange);
        // A true result means the helper has started settling, which computeScroll advances frame
        // by frame. The main view is made visible first so it can show while the panel uncovers
        // it.
        if (dragHelper.smoothSlideViewTo(slideableView, slideableView.getLeft(), y)) {
            setAllChildrenVisible();
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        // Already there: report the state at once.
        applyOffsetState(offset);
        return true;
    }

    private void applyOffsetState(float offset) {
        slideOffset = offset;
        // Only exactly 0 and 1 are expanded and collapsed; every other value is ANCHORED, while an
        // anchorPoint of 0 counts as EXPANDED.
        PanelState target = offset == 0f ? PanelState.EXPANDED
                : offset == 1f ? PanelState.COLLAPSED : PanelState.ANCHORED;
        // Reaching the same state twice sends no second callback.
        if (target == slideState) {
            return;
        }
        slideState = target;
        if (target == PanelState.EXPANDED) {
            // On full expansion the main view may now be covered, and is hidden if so.
            updateObscuredViewVisibility();
            dispatchOnPanelExpanded(slideableView);
        } else if (target == PanelState.COLLAPSED) {
            dispatchOnPanelCollapsed(slideableView);
        } else {
            dispatchOnPanelAnchored(slideableView);
        }
    }

    @Override
    public void computeScroll() {
        // True while the helper is still moving the panel; each frame schedules the next one.
        if (dragHelper.continueSettling(true)) {
            if (!canSlide) {
                // The panel disappeared mid-animation, so settling stops.
                dragHelper.abort();
                return;
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    // ------------------------------------------------------------------ touch

    private boolean isDragViewUnder(int x, int y) {
        View view = dragView != null ? dragView : slideableView;
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        // Compares screen coordinates because the drag view may sit deep inside the panel, while x
        // and y are relative to this layout.
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int[] parentLocation = new int[2];
        getLocationOnScreen(parentLocation);
        int screenX = parentLocation[0] + x;
        int screenY = parentLocation[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth()
                && screenY >= viewLocation[1] && screenY < viewLocation[1] + view.getHeight();
    }

    private boolean isInDisabledBand(int y) {
        // Measured from the panel's current top, so the band moves with the panel.
        return slideableView != null && y >= slideableView.getTop()
                && y < slideableView.getTop() + touchDisablePaddingTop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSlide || !slidingEnabled) {
            // Cancelling clears any half-started drag before normal handling resumes.
            dragHelper.cancel();
            return super.onInterceptTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            unableToDrag = isInDisabledBand(y) || !isDragViewUnder(x, y);
        }
        if (unableToDrag) {
            dragHelper.cancel();
            return false;
        }
        // The gesture ends here without being intercepted.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }
        // Intercepts once the helper recognises a drag, taking the gesture from the panel's
        // children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSlide || !slidingEnabled) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && isInDisabledBand((int) ev.getY())) {
            // The transparent band above the panel: let the touch reach what lies behind.
            return false;
        }
        // Returning false on the down event ends delivery of this gesture here, so this check
        // covers only later events.
        if (unableToDrag && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // Returning true keeps the gesture's remaining events coming to this view.
        dragHelper.processTouchEvent(ev);
        return true;
    }

    // ------------------------------------------------------------------ measure and layout

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The next layout places the panel from its stored state.
        firstLayout = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        firstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Spec sizes are taken whatever their mode; the layout never sizes itself to its children.
        setMeasuredDimension(widthSize, heightSize);

        int layoutWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int layoutHeight = heightSize - getPaddingTop() - getPaddingBottom();
        int childCount = getChildCount();
        mainView = childCount > 0 ? getChildAt(0) : null;
        slideableView = null;
        canSlide = false;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Children carry SlidingPanelLayoutParams because the generateLayoutParams and
            // checkLayoutParams overrides below convert any other params when a child is added.
            SlidingPanelLayoutParams lp = (SlidingPanelLayoutParams) child.getLayoutParams();
            // Set before the GONE check, so the flag follows the child's index even when it is
            // hidden.
            lp.slideable = i == 1;
            if (child.getVisibility() == GONE) {
                continue;
            }
            int height = layoutHeight;
            if (i == 0) {
                // Example: 800 px of inner height and panelHeight 60 leave the main view 740 px.
                height -= panelHeight;
            } else if (i == 1) {
                slideableView = child;
                canSlide = true;
            }
            // WRAP_CONTENT measures up to the available size, MATCH_PARENT exactly to it, and any
            // other value is an exact pixel size.
            int childWidthSpec = lp.width == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.AT_MOST)
                    : lp.width == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            int childHeightSpec = lp.height == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                    : lp.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);
            if (child == slideableView) {
                // Example: a 500 px panel with panelHeight 60 can slide 440 px; a panel shorter
                // than panelHeight gets 0.
                slideRange = Math.max(0, child.getMeasuredHeight() - panelHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int slidingTop = getSlidingTop();

        if (firstLayout) {
            // A pending offset wins; otherwise the stored state maps to 0, anchorPoint or 1.
            slideOffset = pendingOffset != null ? pendingOffset
                    : slideState == PanelState.EXPANDED ? 0f
                    : slideState == PanelState.ANCHORED ? anchorPoint : 1f;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childHeight = child.getMeasuredHeight();
            // Every child except the panel is placed at the top padding.
            int childTop = paddingTop;
            if (child == slideableView) {
                // Example, collapsed: 300 + 440 * 1 = 740 = 800 - 60, so exactly 60 px of the
                // panel show.
                childTop = isSlidingUp ? slidingTop + (int) (slideRange * slideOffset)
                        : slidingTop - (int) (slideRange * slideOffset);
            }
            child.layout(paddingLeft, childTop, paddingLeft + child.getMeasuredWidth(),
                    childTop + childHeight);
        }

        if (firstLayout) {
            updateObscuredViewVisibility();
        }
        firstLayout = false;
        // The pending state is applied after the children are placed, so its callbacks see the
        // panel in position.
        if (pendingOffset != null) {
            float offset = pendingOffset;
            pendingOffset = null;
            applyOffsetState(offset);
        }
    }

    private static boolean hasOpaqueBackground(View v) {
        Drawable bg = v.getBackground();
        // Only a background Drawable reporting PixelFormat.OPAQUE counts; a missing or translucent
        // one does not.
        return bg != null && bg.getOpacity() == android.graphics.PixelFormat.OPAQUE;
    }

    // ------------------------------------------------------------------ layout params

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new SlidingPanelLayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins survive when converting from MarginLayoutParams.
        return p instanceof MarginLayoutParams
                ? new SlidingPanelLayoutParams((MarginLayoutParams) p)
                : new SlidingPanelLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof SlidingPanelLayoutParams && super.checkLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new SlidingPanelLayoutParams(getContext(), attrs);
    }
}
