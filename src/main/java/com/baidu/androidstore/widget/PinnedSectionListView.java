/*
 * Draws a copy of the current section's header row over the top of a ListView, plus an optional
 * floating panel beside the scroll thumb. The private pinListener takes the list's real
 * scroll-listener slot and forwards every event to the listener given to setOnScrollListener. It
 * then recomputes the header through updatePinned, which onLayout also calls because rows can
 * change without a scroll. updatePinned finds the nearest header at or above the first visible row
 * and builds it with createPinned. It also works out how far the next header pushes it up, and
 * dispatchDraw paints the result after the rows. The panel shows while scrolling and is hidden by
 * a delayed task that checks the last scroll time.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the current section pinned at its top while the section
 * scrolls by; the next header pushes it out. Header rows are the rows whose view type is pinned:
 * PinnedSectionListAdapter.isItemViewTypePinned when the adapter implements it, else the type
 * setPinnedViewType names (1, the header type of ui/adapter/SectionedListAdapter). A scroll-bar
 * panel (setScrollBarPanel, the letter bubble of AllPerformersFragment) is drawn beside the scroll
 * thumb while the list scrolls and hidden a second after it stops.
 */
public class PinnedSectionListView extends ListView {

    /** Adapters that say which view types are section headers. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * Called with the view type from getItemViewType for each row; true marks a header row.
         */
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * The panel is hidden this long after the last scroll movement.
     */
    private static final long PANEL_HIDE_DELAY = 1000L;

    /**
     * setOnScrollListener stores the caller's listener here instead of replacing pinListener, so
     * the caller and the pinning logic both see every event.
     */
    private OnScrollListener delegate;
    /**
     * Used only when the adapter does not implement PinnedSectionListAdapter.
     */
    private int pinnedViewType = 1;

    /**
     * Obtained from the adapter and measured and laid out here, but never added as a child; it
     * appears only through dispatchDraw.
     */
    private View pinnedView;
    private int pinnedPosition = -1;
    /**
     * Zero or negative; how far the next header pushes the pinned one up.
     */
    private int pinnedTranslateY;

    private View scrollBarPanel;
    private boolean panelVisible;
    /**
     * Uptime of the latest scroll movement; hidePanel compares against it.
     */
    private long lastScrollTime;
    /**
     * Kept so onScroll can tell real scrolling from calls made during layout or data changes.
     */
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private final OnScrollListener pinListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            PinnedSectionListView.this.scrollState = scrollState;
            if (delegate != null) {
                delegate.onScrollStateChanged(view, scrollState);
            }
            // This post is not removed by later scrolls, so hidePanel checks the elapsed time
            // itself rather than trusting its schedule.
            if (scrollState == SCROLL_STATE_IDLE) {
                postDelayed(hidePanel, PANEL_HIDE_DELAY);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            if (delegate != null) {
                delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // Only calls made while touch-scrolling or flinging restart the panel timer; calls
            // made while idle leave it alone.
            if (scrollState != SCROLL_STATE_IDLE) {
                onListScrolled();
            }
            // The pinned header is recomputed on every call, idle or not.
            updatePinned(firstVisibleItem, visibleItemCount);
        }
    };

    private final Runnable hidePanel = new Runnable() {
        @Override
        public void run() {
            // A stale hide finds a newer lastScrollTime and does nothing. The 10 ms slack lets a
            // timely hide pass despite timer jitter: with a scroll at 1000 and the hide running at
            // 1995, 995 >= 990 and the panel hides.
            if (SystemClock.uptimeMillis() - lastScrollTime >= PANEL_HIDE_DELAY - 10) {
                panelVisible = false;
                // Redraw so dispatchDraw leaves the panel out.
                invalidate();
            }
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Goes through super because this class's own setOnScrollListener only records a delegate.
        super.setOnScrollListener(pinListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        delegate = listener;
    }

    public void setPinnedViewType(int viewType) {
        pinnedViewType = viewType;
    }

    public boolean isItemViewTypePinned(int viewType) {
        ListAdapter adapter = getAdapter();
        // When the adapter implements PinnedSectionListAdapter, its answer replaces pinnedViewType
        // entirely.
        if (adapter instanceof PinnedSectionListAdapter) {
            return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(viewType);
        }
        return viewType == pinnedViewType;
    }

    /** True while a section header is drawn pinned at the top. */
    public boolean isSectionPinned() {
        return pinnedView != null;
    }

    /** The position of the pinned header, or -1. */
    public int getPinnedPosition() {
        return pinnedView != null ? pinnedPosition : -1;
    }

    /** A view drawn beside the scroll thumb while scrolling (measured here, never attached). */
    public void setScrollBarPanel(View panel) {
        scrollBarPanel = panel;
        // The layout pass that follows measures the panel in onLayout.
        requestLayout();
    }

    public View getScrollBarPanel() {
        return scrollBarPanel;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Dropping the old header first stops a view built by the previous adapter from being
        // drawn or handed to the new adapter as convertView.
        destroyPinned();
        super.setAdapter(adapter);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollBarPanel != null) {
            measurePanel();
        }
        // The header is rebuilt from scratch because the layout may have changed its data or size.
        // If the adapter shrank below its position (pinned 12, count now 10), nothing is pinned
        // until the next scroll.
        if (pinnedView != null) {
            int position = pinnedPosition;
            destroyPinned();
            if (position < getCount()) {
                updatePinned(getFirstVisiblePosition(), getChildCount());
            }
        } else if (getAdapter() != null && getChildCount() > 0) {
            updatePinned(getFirstVisiblePosition(), getChildCount());
        }
    }

    /** Shows the scroll-bar panel while the list moves. */
    private void onListScrolled() {
        if (scrollBarPanel == null) {
            return;
        }
        lastScrollTime = SystemClock.uptimeMillis();
        panelVisible = true;
        // Replaces any pending hide from an earlier movement with one timed from now.
        removeCallbacks(hidePanel);
        postDelayed(hidePanel, PANEL_HIDE_DELAY);
    }

    void updatePinned(int firstVisibleItem, int visibleItemCount) {
        ListAdapter adapter = getAdapter();
        // No adapter, no data or no rows laid out yet: nothing can be pinned.
        if (adapter == null || adapter.getCount() == 0 || visibleItemCount == 0) {
            destroyPinned();
            return;
        }
        int section = findSectionPosition(firstVisibleItem, adapter);
        // Rows above the first header have no section, so nothing is pinned over them.
        if (section < 0) {
            destroyPinned();
            return;
        }
        View first = getChildAt(0);
        // A header that is the first row and starts at or below the top padding is fully visible.
        // Once it starts scrolling past the padding, it is pinned instead.
        if (section == firstVisibleItem && first != null && first.getTop() >= getPaddingTop()) {
            // The real header sits at the top: nothing to pin.
            destroyPinned();
            return;
        }
        // The adapter is asked for a view only when the section changes; otherwise the current
        // pinned view is kept.
        if (pinnedView == null || pinnedPosition != section) {
            createPinned(section, adapter);
        }
        // createPinned clears pinnedView when the adapter returns null.
        if (pinnedView == null) {
            return;
        }
        // The next header pushes the pinned one up.
        pinnedTranslateY = 0;
        // Only visible rows are checked, and the loop stops at the first header found.
        int last = Math.min(adapter.getCount(), firstVisibleItem + visibleItemCount);
        for (int p = firstVisibleItem + 1; p < last; p++) {
            if (isItemViewTypePinned(adapter.getItemViewType(p))) {
                // A child's index is its position minus the first visible position.
                View next = getChildAt(p - firstVisibleItem);
                if (next != null) {
                    int bottom = pinnedView.getHeight() + getPaddingTop();
                    if (next.getTop() < bottom) {
                        // Example: a 40 px pinned header with 0 top padding and the next header's
                        // top at 25 gives 25 - 40 = -15, so the pinned header is drawn 15 px
                        // higher. With the next header at 60 there is no shift.
                        pinnedTranslateY = next.getTop() - bottom;
                    }
                }
                break;
            }
        }
        invalidate();
    }

    private int findSectionPosition(int position, ListAdapter adapter) {
        // Starts no further down than the last adapter position, so the index stays in range;
        // returns the nearest header at or above position, or -1.
        for (int p = Math.min(position, adapter.getCount() - 1); p >= 0; p--) {
            if (isItemViewTypePinned(adapter.getItemViewType(p))) {
                return p;
            }
        }
        return -1;
    }

    private void createPinned(int position, ListAdapter adapter) {
        View recycled = pinnedView;
        // The current pinned view, if any, belongs to another section and is passed as convertView
        // so the adapter can reuse it.
        View view = adapter.getView(position, recycled, this);
        if (view == null) {
            destroyPinned();
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int heightSpec;
        // A fixed positive height is used exactly. WRAP_CONTENT and MATCH_PARENT are negative
        // constants, so they fall through to at most the list's inner height.
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()),
                    MeasureSpec.AT_MOST);
        }
        // The width is the list's inner width, clamped at 0 for a list whose padding exceeds its
        // size.
        view.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                heightSpec);
        // Laid out at the origin; dispatchDraw moves the canvas to place it.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        pinnedView = view;
        pinnedPosition = position;
    }

    private void destroyPinned() {
        if (pinnedView != null) {
            pinnedView = null;
            pinnedPosition = -1;
            pinnedTranslateY = 0;
            invalidate();
        }
    }

    private void measurePanel() {
        // AT_MOST in both directions keeps the panel no larger than the list.
        int w = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        int h = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
        scrollBarPanel.measure(w, h);
        scrollBarPanel.layout(0, 0, scrollBarPanel.getMeasuredWidth(),
                scrollBarPanel.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Painted after the rows so that it covers them.
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedTranslateY);
            // Clipping keeps the pinned view's drawing inside its own bounds.
            canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
            pinnedView.draw(canvas);
            canvas.restore();
        }
        // A panel that measured to zero height is skipped.
        if (scrollBarPanel != null && panelVisible && scrollBarPanel.getMeasuredHeight() > 0) {
            int range = computeVerticalScrollRange();
            int extent = computeVerticalScrollExtent();
            int offset = computeVerticalScrollOffset();
            int height = getHeight();
            // Maps the middle of the visible range to a pixel row. Example: range 1000, extent
            // 200, offset 300 and height 500 give (300 + 100) * 500 / 1000 = 200; a 40 px panel
            // then gets top 180, clamped to 0..460.
            int thumbCenter = range <= 0 ? 0
                    : (int) ((offset + extent / 2f) * height / (float) range);
            int top = Math.max(0, Math.min(height - scrollBarPanel.getMeasuredHeight(),
                    thumbCenter - scrollBarPanel.getMeasuredHeight() / 2));
            // Places the panel's right edge against the vertical scrollbar.
            int left = getWidth() - getVerticalScrollbarWidth()
                    - scrollBarPanel.getMeasuredWidth();
            canvas.save();
            canvas.translate(left, top);
            scrollBarPanel.draw(canvas);
            canvas.restore();
        }
    }
}
