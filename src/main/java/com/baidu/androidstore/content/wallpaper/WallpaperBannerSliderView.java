/*
 * Shows an endlessly looping, auto-advancing image banner: a ViewPager whose first and last pages
 * are wrap copies, with one indicator dot per real item. setAdapter, or the adapter's
 * onDataChanged callback, rebuilds the dots, puts the pager on index 1 (the first real page) and
 * starts a self-reposting Runnable that advances one page every slideInterval ms. When a scroll
 * settles on a wrap page, onPageScrollStateChanged jumps without animation to the matching real
 * page. dispatchTouchEvent pauses auto-slide while a finger is down and decides whether ancestor
 * views may intercept the gesture. onFinishInflate must run before setAdapter, because setAdapter
 * uses the pager it looks up.
 */
package com.baidu.androidstore.content.wallpaper;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.utils.Logger;

public class WallpaperBannerSliderView extends FrameLayout implements OnPageChangeListener, BannerDataListener {
    private Context context;
    ViewPager viewPager;
    private RelativeLayout indicatorLayout;
    private WallpaperBannerAdapter adapter;
    /**
     * Paging touch slop in pixels, set in onFinishInflate; a vertical move must exceed it before
     * the gesture is handed back to the parents.
     */
    private float touchSlop;
    private float lastMotionX;
    private float lastMotionY;
    /**
     * Y of the last ACTION_DOWN; once a vertical drag is detected, lastMotionY is placed one slop
     * away from it.
     */
    private float initialMotionY;
    private boolean isBeingDragged;
    /**
     * Carries the auto-slide Runnable and the posted wrap-around jumps; it is set to null on
     * detach, after which startAutoSlide and stopAutoSlide do nothing.
     */
    Handler handler = new Handler();
    /**
     * A pager index that counts the wrap pages, so with 3 real items it ranges from 0 to 4 and the
     * real pages are 1 to 3.
     */
    int currentItem = 0;//当前显示的index
    /**
     * Milliseconds between automatic page advances, and also the delay before the first one.
     */
    private final int slideInterval = 3000;
    private int selectedPosition = 0;//当前position
    /**
     * -1 means no pointer is tracked, as after UP or CANCEL.
     */
    private int activePointerId = -1;
    /**
     * Keeps startAutoSlide from posting a second Runnable while one is already scheduled.
     */
    boolean isAutoPlaying = false;

    public WallpaperBannerSliderView(Context context) {
        super(context);
        attachContext(context);
    }

    public WallpaperBannerSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachContext(context);
    }

    public WallpaperBannerSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attachContext(context);
    }

    private void attachContext(Context context) {
        this.context = context;
    }

    /**
     * Walks every ancestor up to the root, setting the same flag on each.
     */
    private void requestParentDisallowIntercept(boolean disallow) {
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent())
            parent.requestDisallowInterceptTouchEvent(disallow);
    }

    /**
     * Old dots are always removed; new ones are only added for more than one item, each spaced
     * padding*i + 5 px from the left.
     * For example, padding 20 gives 5, 25 and 45. indicatorLayout must not be null here.
     */
    private void addIndicators() {
        if (adapter != null) {
            int count = adapter.getRealCount();
            indicatorLayout.removeAllViews();
            if (count > 1) {
                int padding = context.getResources().getDimensionPixelSize(R.dimen.wallpagers_num_space);
                int width = context.getResources().getDimensionPixelSize(R.dimen.wallpagers_num_width);
                for (int i = 0; i < count; i++) {
                    ImageView image = new ImageView(context);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,
                            width);
                    layoutParams.leftMargin = padding * i + 5;
                    image.setLayoutParams(layoutParams);
                    image.setBackgroundResource(R.drawable.icon_wallpager_bg);
                    indicatorLayout.addView(image);
                }
            }
        }
    }

    /**
     * Marks as selected only the dot whose index equals adapter.getRealPosition(selectedPosition).
     * The child-count check matters because addIndicators adds no dots for a single item while
     * count is still 1.
     */
    private void updateIndicators() {
        if (adapter != null) {
            int count = adapter.getRealCount();
            if (indicatorLayout != null && count > 0) {
                for (int i = 0; i < count; i++) {
                    if (indicatorLayout.getChildCount() > i) {
                        indicatorLayout.getChildAt(i).setSelected(i == adapter.getRealPosition(selectedPosition));
                    }
                }
            }
        }
    }

    @Override
    public void onDataChanged() {
        resetItems();
        startAutoSlide();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Logger.debug("wallpaper", "onPageSelected position:" + position);
        selectedPosition = position;
        currentItem = position;
        if (indicatorLayout != null && adapter != null) {
            Logger.debug("wallpaper", "onPageSelected real position:" + currentItem);
            updateIndicators();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The idle state moves a wrap page to its matching real page without animation. The jump is
        // posted, so it runs after this callback returns.
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null && adapter != null) {//实现无限轮询
            int count = adapter.getRealCount();
            // Example with count 3: settling on index 0 jumps to 3, settling on index 4 jumps to
            // 1, and any other index is set again in place.
            if (currentItem == 0) {
                currentItem = count;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(currentItem, false);
                    }
                });
            } else if (currentItem == count + 1) {
                currentItem = 1;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(currentItem, false);
                    }
                });
            } else {
                viewPager.setCurrentItem(currentItem, false);
            }
        }
    }

    /**
     * Runs only with more than one real item and a live handler, so a one-item banner never
     * slides.
     */
    public void startAutoSlide() {
        if (adapter != null && adapter.getRealCount() > 1 && handler != null) {
            if (!isAutoPlaying) {
                isAutoPlaying = true;
                handler.postDelayed(autoSlideRunnable, slideInterval);
            }
        }
    }

    public void stopAutoSlide() {
        if (handler != null) {
            if (isAutoPlaying) {
                isAutoPlaying = false;
                handler.removeCallbacks(autoSlideRunnable);
            }
        }
    }

    /**
     * Always returns the pager to index 1, even without an adapter, and rebuilds the dots only
     * when both the adapter and the indicator layout exist.
     */
    public void resetItems() {
        if (adapter != null) {
            if (indicatorLayout != null) {
                addIndicators();
            }
        }
        if (viewPager != null) {
            currentItem = 1;
            viewPager.setCurrentItem(currentItem, false);
        }

    }

    /**
     * Reads the pager's own index, advances it with animation and reposts itself. Reaching a wrap
     * page is then corrected by onPageScrollStateChanged once the scroll is idle. The local
     * currentItem hides the field and leaves it unchanged.
     */
    final Runnable autoSlideRunnable = new Runnable() {
        public void run() {
            if (viewPager != null) {
                int currentItem = viewPager.getCurrentItem();
                viewPager.setCurrentItem(++currentItem);
                if (handler != null) {
                    handler.postDelayed(autoSlideRunnable, slideInterval);
                }
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stays false when any exception is caught, so the event is then reported as unhandled.
        boolean superDeal = false;
        try {
            superDeal = super.dispatchTouchEvent(ev);
            // While a child consumes events, every ancestor is told not to intercept, so the pager
            // keeps horizontal swipes.
            if (superDeal) {
                requestParentDisallowIntercept(true);
            }
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    initialMotionY = lastMotionY = ev.getY();
                    activePointerId = MotionEventCompat.getPointerId(ev, 0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With no tracked pointer the parents stay blocked and drag detection is
                    // skipped.
                    if (activePointerId == -1) {
                        requestParentDisallowIntercept(true);
                        break;
                    }
                    final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    if (!isBeingDragged) {
                        final float x = MotionEventCompat.getX(ev, pointerIndex);
                        final float xDiff = Math.abs(x - lastMotionX);
                        final float y = MotionEventCompat.getY(ev, pointerIndex);
                        final float yDiff = Math.abs(y - lastMotionY);
                        // A move counts as a vertical drag only if it is both beyond the slop and
                        // larger vertically than horizontally. Example: slop 16, dy 20 and dx 5
                        // starts a drag; dy 20 and dx 25 does not. The parents are then allowed to
                        // intercept so they can scroll vertically.
                        if (yDiff > touchSlop && yDiff > xDiff) {
                            isBeingDragged = true;
                            lastMotionX = x;
                            lastMotionY = y - initialMotionY > 0 ? initialMotionY + touchSlop : initialMotionY - touchSlop;
                            requestParentDisallowIntercept(false);
                        }
                    }
                    break;
                // UP, CANCEL and every other action not matched above, such as a second pointer
                // going down, end drag tracking and block parent interception again.
                default:
                    requestParentDisallowIntercept(true);
                    isBeingDragged = false;
                    activePointerId = -1;
                    break;
            }
            // Auto-slide pauses for every touch event and resumes on UP or CANCEL.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                startAutoSlide();
            } else {
                stopAutoSlide();
            }
        } catch (Exception e) {
            e.printStackTrace();
            superDeal = false;
        }
        return superDeal;
    }

    /**
     * Empties the pager, releases the adapter and runs the detach cleanup, which drops the
     * handler, so auto-slide cannot start again on this view.
     */
    public void destroy() {
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
        if (adapter != null) {
            adapter.clear();
            adapter.release();
            adapter = null;
        }
        onDetachedFromWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            handler.removeCallbacks(autoSlideRunnable);
            handler = null;
        }
        // The pending auto-slide Runnable is removed before the handler is dropped; otherwise it
        // would keep reposting itself after the view has left the window.
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain both ids; the rest of the class reads viewPager and
        // indicatorLayout from here.
        viewPager = (ViewPager) findViewById(R.id.wp_vp_banner);
        indicatorLayout = (RelativeLayout) findViewById(R.id.wp_view_indicator);
        indicatorLayout.setVisibility(VISIBLE);
        viewPager.setOnPageChangeListener(this);
        // Keeps two pages on each side of the current one, so the wrap pages next to the first and
        // last real pages already exist when the jump happens.
        viewPager.setOffscreenPageLimit(2);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
    }

    /**
     * A null adapter is ignored. Otherwise the view becomes the adapter's data listener and starts
     * on index 1, the first real page.
     */
    public void setAdapter(WallpaperBannerAdapter adapter) {
        if (adapter != null) {
            this.adapter = adapter;
            this.adapter.setDataListener(this);
            viewPager.setAdapter(adapter);
            currentItem = 1;
            viewPager.setCurrentItem(currentItem, false);
            adapter.notifyDataSetChanged();
            startAutoSlide();
        }
    }
}
