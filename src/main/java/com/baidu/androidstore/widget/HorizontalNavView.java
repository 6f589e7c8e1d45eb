/*
 * Keeps a row of tab TextViews in step with a ViewPager. setViewPager stores the pager, registers
 * a HorizontalNavPageListener that receives this view, and builds the tabs through
 * notifyDataSetChanged. The package-visible fields currentPosition, currentPositionOffset and
 * selectedPosition, together with refreshTabs and scrollToChild, hold the state that onDraw and
 * the tab colours read, and they are open to that listener. onDraw paints an underline across the
 * whole row and an indicator that slides from the current tab toward the next by the offset.
 * Styling is read once in the constructor; building tabs needs the pager set first.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.Styleable;
import com.baidu.androidstore.ui.ViewMatcher;
import com.baidu.androidstore.ui.adapter.HorizontalTabAdapter;

/**
 * The row of page tabs above a ViewPager: one tab per page, titled with the page title, an
 * indicator under the current tab that follows the pager's scrolling, and a tap on a tab that
 * shows its page unless the click interceptor takes the tap.
 */
public class HorizontalNavView extends HorizontalScrollView {

    /**
     * The scroll view's only child; every tab is added here.
     */
    final LinearLayout tabsContainer;
    ViewPager pager;
    OnPageChangeListener delegatePageListener;
    /**
     * onDraw starts the indicator at this tab.
     */
    int currentPosition;
    /**
     * Read by onDraw as the fraction of the way from currentPosition's tab to the next one; 0
     * draws it on the current tab.
     */
    float currentPositionOffset;
    /**
     * The tab whose title refreshTabs colours as selected.
     */
    int selectedPosition;
    private ViewMatcher clickInterceptor;

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorHeight;
    private int underlineHeight;
    private int tabPadding;
    private int scrollOffset;
    private int tabBackground;
    private boolean shouldExpand;
    private boolean textAllCaps;
    private int tabTextColor;
    private int selectedTabTextColor;
    /**
     * The last value passed to scrollTo, so a repeated target is skipped.
     */
    private int lastScrollX;

    public HorizontalNavView(Context context) {
        this(context, null);
    }

    public HorizontalNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the container to the full width when the tabs are narrower,
        // which the weighted tabs of shouldExpand need.
        setFillViewport(true);
        // Lets onDraw run, which paints the underline and indicator.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // The defaults are in dp: at density 2.0 they give a 6px indicator, 2px underline, 24px
        // tab padding and 104px scroll offset.
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.HorizontalNavView);
        indicatorPaint.setColor(a.getColor(Styleable.HorizontalNavView_mmIndicatorColor, 0xFF1E88E5));
        underlinePaint.setColor(a.getColor(Styleable.HorizontalNavView_mmUnderlineColor, 0x1A000000));
        indicatorHeight = a.getDimensionPixelSize(Styleable.HorizontalNavView_mmIndicatorHeight,
                (int) (3 * density));
        underlineHeight = a.getDimensionPixelSize(Styleable.HorizontalNavView_mmUnderlineHeight,
                (int) (1 * density));
        tabPadding = a.getDimensionPixelSize(Styleable.HorizontalNavView_mmTabPaddingLeftRight,
                (int) (12 * density));
        scrollOffset = a.getDimensionPixelSize(Styleable.HorizontalNavView_mmScrollOffset,
                (int) (52 * density));
        tabBackground = a.getResourceId(Styleable.HorizontalNavView_mmTabBackground, 0);
        shouldExpand = a.getBoolean(Styleable.HorizontalNavView_mmShouldExpand, false);
        textAllCaps = a.getBoolean(Styleable.HorizontalNavView_mmTextAllCaps, false);
        tabTextColor = a.getColor(Styleable.HorizontalNavView_mmTabTextColor, 0xFF757575);
        selectedTabTextColor = a.getColor(Styleable.HorizontalNavView_mmSelectedTabTextColor,
                0xFF1E88E5);
        a.recycle();
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // The listener is given this view so it can update the indicator state.
        viewPager.addOnPageChangeListener(new HorizontalNavPageListener(this));
        notifyDataSetChanged();
    }

    /**
     * Only stored, in the package-visible delegatePageListener.
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    /**
     * The view a tap on a tab is offered to first; when it takes the tap the page stays.
     */
    /**
     * Side padding of the tabs made from now on.
     */
    public void setTabPaddingLeftRight(int padding) {
        // Tabs already built keep their padding until notifyDataSetChanged rebuilds them.
        tabPadding = padding;
    }

    public void setClickInterceptor(ViewMatcher interceptor) {
        clickInterceptor = interceptor;
    }

    public LinearLayout getTabsContainer() {
        return tabsContainer;
    }

    /**
     * Builds one tab per page of the pager's adapter. A tab of the home tab adapter carries its
     * tab info in the view_tag tag.
     */
    public void notifyDataSetChanged() {
        // Every tab is rebuilt, so this call also refreshes after the adapter's pages change. With
        // no pager or adapter the row stays empty and the positions are left as they were.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy for the click listener, which shows this page.
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title shows as empty text. textAllCaps goes through toString and toUpperCase
            // in the default locale, so any styling of the title is lost.
            tab.setText(title == null ? "" : textAllCaps ? title.toString().toUpperCase() : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            if (tabBackground != 0) {
                tab.setBackgroundResource(tabBackground);
            }
            if (adapter instanceof HorizontalTabAdapter) {
                tab.setTag(R.id.view_tag, ((HorizontalTabAdapter) adapter).getTabInfo(i));
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The interceptor gets the tab view itself, with its view_tag info when the
                    // adapter is a HorizontalTabAdapter; a match consumes the tap and the page
                    // stays.
                    if (clickInterceptor != null && clickInterceptor.matches(v)) {
                        return;
                    }
                    pager.setCurrentItem(position);
                }
            });
            // With shouldExpand every tab has width 0 and weight 1, so the tabs share the row
            // equally; otherwise each is as wide as its text plus padding.
            LinearLayout.LayoutParams params = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, params);
        }
        // The indicator and the selected colour both start at the pager's current page.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        refreshTabs();
    }

    /**
     * The selected tab's title gets the selected colour, the others the normal one.
     */
    void refreshTabs() {
        // Only TextView children are coloured.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == selectedPosition ? selectedTabTextColor
                        : tabTextColor);
            }
        }
    }

    /**
     * Scrolls so that the tab, moved on by offset pixels, stands scrollOffset from the left.
     */
    void scrollToChild(int position, int offset) {
        View child = tabsContainer.getChildAt(position);
        if (child == null) {
            return;
        }
        // Example: tab 2 with left 300, offset 40 and scrollOffset 104 scrolls to 236, so the tab
        // sits 104px from the left edge. The first tab at offset 0 scrolls to its own left, 0,
        // with no margin taken off. HorizontalScrollView clamps scrollTo to its scrollable range.
        int scrollX = child.getLeft() + offset;
        if (position > 0 || offset > 0) {
            scrollX -= scrollOffset;
        }
        if (scrollX != lastScrollX) {
            lastScrollX = scrollX;
            scrollTo(scrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // The underline spans the whole container, including tabs scrolled out of view.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height,
                underlinePaint);
        View current = tabsContainer.getChildAt(currentPosition);
        // With no tabs, or a position past the last tab, only the underline is drawn.
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentPositionOffset > 0f && next != null) {
            // Example: current tab 100..200, next tab 200..350, offset 0.5: left 150, right 275.
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
