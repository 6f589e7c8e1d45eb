/*
 * Runs a looping banner carousel: a ViewPager fed by a BannerPagerAdapter, an optional underline
 * page indicator, a timer that advances one page every three seconds, and touch handling that
 * shares gestures with scrolling parents. Positions 0 and realCount + 1 are edge pages. The view
 * starts on position 1 and, when scrolling settles on an edge page, jumps without animation to an
 * inner position. Auto-scroll starts on attach, after adapter or data changes and when a finger
 * lifts, and stops on other touches and on detach, with isAutoScrolling keeping the task from
 * being posted twice. The indicator is hidden while the adapter has at most one page.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.BannerInfoOv;
import com.baidu.androidstore.ui.adapter.BannerPagerAdapter;
import com.baidu.androidstore.ui.adapter.DataChangeListener;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.widget.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class BannerSliderCardView extends FrameLayout implements ViewPager.OnPageChangeListener {

    ViewPager viewPager;
    private UnderlinePageIndicator pageIndicator;
    private BannerPagerAdapter adapter;
    private List<BannerInfoOv> dataSet;
    /**
     * Main-thread handler used both for the repeating auto-scroll task and for the deferred
     * edge-page jumps.
     */
    final Handler handler = new Handler();
    /**
     * Last selected pager position, which can be one of the edge positions 0 or realCount + 1.
     */
    int currentPage = 0;
    /**
     * Id of the pointer that started the current gesture, or -1 when no gesture is being tracked.
     */
    private int pointerId = -1;
    private float lastX;
    private float lastY;
    private float downY;
    private boolean isDragging;
    /**
     * Paging touch slop in pixels, read in onFinishInflate; vertical movement must exceed it
     * before the gesture is released to parents.
     */
    private float touchSlop;
    private Context context;
    private BannerClickListener bigBannerClickListener;
    /**
     * Guards against posting autoScrollTask a second time, which would make two copies re-post
     * themselves and advance pages twice as often.
     */
    boolean isAutoScrolling = false;

    public BannerSliderCardView(Context context) {
        super(context);
        initialize(context);
    }

    public BannerSliderCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public BannerSliderCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        this.dataSet = new ArrayList<BannerInfoOv>(0);
    }

    /**
     * Sets the flag on every ancestor, not only the direct parent, so that all nested scrolling
     * containers either leave the gesture to this view or are allowed to take it.
     */
    private void setParentDisallowIntercept(boolean disallowIntercept) {
        ViewParent parent = getParent();
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
            parent = parent.getParent();
        }
    }

    /**
     * Advances one position and re-posts itself after 3000 ms, so once started it runs until
     * stopAutoScroll or detach removes it. Wrapping past the last edge page is handled by
     * onPageScrollStateChanged.
     */
    final Runnable autoScrollTask = new Runnable() {

        @Override
        public void run() {
            if (viewPager != null) {
                int nextPage = viewPager.getCurrentItem();
                viewPager.setCurrentItem(nextPage + 1);
                if (handler != null) {
                    handler.postDelayed(autoScrollTask, 3000L);
                }
            }
        }
    };

    public void startAutoScroll() {
        // With zero or one real banner there is nothing to cycle, so no task is posted.
        if (adapter != null && adapter.getRealCount() > 1 && handler != null) {
            if (!isAutoScrolling) {
                isAutoScrolling = true;
                handler.postDelayed(autoScrollTask, 3000L);
            }
        }
    }

    public void stopAutoScroll() {
        if (handler != null && isAutoScrolling) {
            isAutoScrolling = false;
            handler.removeCallbacks(autoScrollTask);
        }
    }

    /**
     * When the adapter reports new data, the indicator count is refreshed, the pager returns to
     * the first real page and auto-scroll is restarted.
     */
    private final DataChangeListener pageListener = new DataChangeListener() {

        @Override
        public void onDataChanged() {
            resetPages();
            startAutoScroll();
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        if (null != pageIndicator && null != adapter) {
            // The adapter maps the raw pager position to a real banner index for the indicator.
            pageIndicator.setCurrentItem(adapter.getLoopPosition(position));
        }
    }

    public void resetPages() {
        if (null != adapter && null != pageIndicator) {
            pageIndicator.setPageCount(adapter.getRealCount());
        }

        if (null != viewPager) {
            // Position 1 is the first real page because position 0 is the leading edge page.
            currentPage = 1;
            viewPager.setCurrentItem(currentPage, false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Edge jumps are made only once scrolling has settled, so an animated swipe is not cut
        // short.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (null != this.viewPager && null != adapter) {
                int num = adapter.getRealCount();
                // Example with 3 real banners: positions run from 0 to 4. Settling on 0 jumps to
                // 3, settling on 4 jumps to 1, and any other position is simply re-selected. The
                // two jumps are posted so that they run after the current state-change callback
                // returns.
                if (currentPage == 0) {
                    currentPage = num;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            viewPager.setCurrentItem(currentPage, false);
                        }
                    });
                } else if (currentPage == num + 1) {
                    currentPage = 1;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            viewPager.setCurrentItem(currentPage, false);
                        }
                    });
                } else {
                    viewPager.setCurrentItem(currentPage, false);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, and whenever they consume it the ancestors are told not to
        // intercept.
        boolean handled = false;
        try {
            handled = super.dispatchTouchEvent(ev);
            if (handled) {
                setParentDisallowIntercept(true);
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    downY = ev.getY();
                    lastY = downY;
                    pointerId = MotionEventCompat.getPointerId(ev, 0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Check if we have a valid pointer.
                    if (pointerId == -1) {
                        setParentDisallowIntercept(true);
                        break;
                    }
                    final int pointerIndex = MotionEventCompat.findPointerIndex(ev, pointerId);

                    // The decision is made once per gesture. If vertical travel since the last
                    // point exceeds the slop and is larger than horizontal travel, the gesture
                    // counts as vertical and parents are again allowed to intercept it, for
                    // example so that an enclosing list can scroll.
                    if (!isDragging) {
                        final float x = MotionEventCompat.getX(ev, pointerIndex);
                        final float dx = x - lastX;
                        final float absDx = Math.abs(dx);
                        final float y = MotionEventCompat.getY(ev, pointerIndex);
                        final float absDy = Math.abs(y - lastY);
                        if (absDy > touchSlop && absDy > absDx) {
                            isDragging = true;
                            lastX = x;
                            // lastY is moved one slop past the down point, in the direction the
                            // finger travelled.
                            if ((y - downY) > 0) {
                                lastY = downY + touchSlop;
                            } else {
                                lastY = downY - touchSlop;
                            }
                            setParentDisallowIntercept(false);
                        }
                    }
                    break;
                // Up, cancel and every other action end tracking: the pointer is forgotten,
                // isDragging is cleared and parents are again kept from intercepting.
                default:
                    setParentDisallowIntercept(true);
                    isDragging = false;
                    pointerId = -1;
                    break;
            }
            // Any touch other than ACTION_UP or ACTION_CANCEL pauses auto-scroll, and lifting the
            // finger or a cancel resumes it.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                startAutoScroll();
            } else {
                stopAutoScroll();
            }
        } catch (Exception e) {
            e.printStackTrace();
            handled = false;
        }
        return handled;
    }

    public List<BannerInfoOv> getDataSet() {
        return dataSet;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending task so that no page changes are posted to a detached view. Clearing
        // the flag lets the next attach start auto-scroll again.
        if (handler != null) {
            isAutoScrolling = false;
            handler.removeCallbacks(autoScrollTask);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        viewPager = (ViewPager) findViewById(R.id.viewpager_banner);
        // The indicator is used only on devices that are not classed as low end. Elsewhere
        // pageIndicator stays null and every indicator update is skipped.
        if (!DeviceUtils.isLowEndDevice()) {
            pageIndicator = (UnderlinePageIndicator) findViewById(R.id.rl_banner_num);
            pageIndicator.setIndicatorDrawable(getResources().getDrawable(R.drawable.ic_banner_indicator));
            pageIndicator.setVisibility(View.VISIBLE);
        }
        viewPager.setOnPageChangeListener(this);
        // Keeps up to two pages on each side of the current one attached.
        viewPager.setOffscreenPageLimit(2);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

        // The adapter wraps the current dataSet list, which is empty unless setDataSet ran
        // earlier. It takes whatever click listener has been set so far; listeners set later reach
        // it through setOnBigBannerClickListener.
        adapter = new BannerPagerAdapter(context, dataSet);
        adapter.setItemClickListener(bigBannerClickListener);
        setAdapter(adapter);
        if (pageIndicator != null && adapter.getCount() <= 1) {
            pageIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Registers the data-change listener, sets the indicator count, moves to position 1 without
     * animation and starts auto-scroll. A null adapter is ignored.
     */
    public void setAdapter(BannerPagerAdapter adapter) {
        if (adapter != null) {
            this.adapter = adapter;
            this.adapter.setDataChangeListener(pageListener);
            viewPager.setAdapter(adapter);
            if (null != pageIndicator) {
                pageIndicator.setPageCount(this.adapter.getRealCount());
            }
            currentPage = 1;
            viewPager.setCurrentItem(currentPage, false);
            this.adapter.notifyDataSetChanged();
            startAutoScroll();
        }
    }

    /**
     * Stores the list and passes it to the adapter, and the indicator's visibility follows the
     * adapter's page count. Before inflation only the list is stored, and it is used when the
     * adapter is created.
     */
    public void setDataSet(List<BannerInfoOv> dataSet) {
        this.dataSet = dataSet;
        if (null != adapter) {
            adapter.setBanners(dataSet);
            adapter.notifyDataSetChanged();
            if (null != pageIndicator) {
                if (adapter.getCount() <= 1) {
                    pageIndicator.setVisibility(View.GONE);
                } else {
                    pageIndicator.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setOnBigBannerClickListener(BannerClickListener bigBannerClickListener) {
        this.bigBannerClickListener = bigBannerClickListener;
        if (null != adapter) {
            adapter.setItemClickListener(this.bigBannerClickListener);
        }
    }
}
