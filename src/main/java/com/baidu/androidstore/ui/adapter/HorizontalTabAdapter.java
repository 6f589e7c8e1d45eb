/*
 * Drives a ViewPager of tab fragments together with a scrolling HorizontalNavView strip, and
 * manages a guide image hinting that more tabs lie off-screen. The constructor wires the pager,
 * strip, page-change and touch listeners, and a layout listener that runs until tabs exist.
 * setTabs replaces the tab list and refreshes both adapters before moving to the chosen page, and
 * getItem builds each fragment from its tab info. The guide shows when the tabs overflow the strip
 * and the tab count exceeds the count saved in TipsDotConfig. It hides on strip drags or pager
 * scroll-state changes, saving the current count.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.config.TipsDotConfig;
import com.baidu.androidstore.model.HorizontalTabInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.BaseTabPagerAdapter;
import com.baidu.androidstore.ui.appstatus.SuperActivity;
import com.baidu.androidstore.ui.fragment.BaseFragment;
import com.baidu.androidstore.ui.fragment.HomeCardListFragment;
import com.baidu.androidstore.ui.fragment.ScoreWebViewFragment;
import com.baidu.androidstore.ui.fragment.WebViewFragment;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.widget.HorizontalNavView;

import java.util.ArrayList;

/**
 * for tab view pager.
 */
public class HorizontalTabAdapter extends BaseTabPagerAdapter {

    private HorizontalNavView navView;
    private ImageView guideImage;
    private ArrayList<HorizontalTabInfoOv> tabs;
    Context context;
    private ViewPager viewPager;

    /**
     * Hides the guide when a touch ends after the strip has scrolled more than twice the touch
     * slop, or after a drag of over 100 px. Returns false so the strip still handles the touch
     * itself.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        private int downX = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // DOWN is ignored, so the first MOVE sets the start X, with 0 standing for
                    // "unset".
                    if (downX == 0) {
                        downX = (int) event.getX();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    int hasScrollX = navView.getScrollX();
                    final int scaledTouchSlop = ViewConfiguration.get(
                            context).getScaledTouchSlop();
                    // For example, with a 16 px slop, a scroll offset over 32 px hides the guide.
                    if (hasScrollX > scaledTouchSlop * 2) {
                        hideNewTabBadge(-1);
                        downX = 0;
                        break;
                    }
                    // Measures the drag from the first MOVE to the release; for example, a start
                    // of 50 and a release at 200 gives 150, which exceeds 100.
                    if ((int) event.getX() - downX > 100) {
                        hideNewTabBadge(-1);
                    }

                    // Reset so the next gesture records a fresh start.
                    downX = 0;
                    break;
            }
            return false;
        }
    };

    /**
     * After a layout, sums the widths of the strip's tab views and shows the guide only when they
     * exceed the strip's width.
     */
    final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            LinearLayout container = navView.getTabsContainer();
            final int N = container.getChildCount();
            int sum = 0;
            for (int i = 0; i < N; i++) {
                sum += container.getChildAt(i).getWidth();
            }
            // 需要滚动才展开引导
            if (sum > navView.getWidth()) {
                showNewTabBadge();
            }
            // 有子View后移除监听
            if (N > 0) {
                navView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    };

    public HorizontalTabAdapter(SuperActivity context, ViewPager vp,
            HorizontalNavView navView, ImageView guide) {
        super(context, vp);
        this.context = context;
        viewPager = vp;
        viewPager.setAdapter(this);
        this.navView = navView;
        this.navView.setViewPager(viewPager);
        this.navView.setOnPageChangeListener(this);
        this.navView.setOnTouchListener(touchListener);
        // Registered here, so the first layout after setTabs adds tabs performs the overflow
        // check.
        this.navView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        guideImage = guide;
        // In right-to-left locales the guide moves to the left edge and uses a left-pointing
        // image.
        if (LocaleManager.isRightToLeft(this.context.getApplicationContext())
                && guideImage != null) {
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) guideImage.getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            params.leftMargin = -3;
            params.rightMargin = 0;
            guideImage.setImageResource(R.drawable.icon_tab_guide_left);
            guideImage.setLayoutParams(params);
        }

        // Starts empty, so getCount is 0 until setTabs.
        tabs = new ArrayList<HorizontalTabInfoOv>();
    }

    final void showNewTabBadge() {
        if (tabs == null) {
            return;
        }

        if (guideImage == null) {
            return;
        }

        final int tabCount = tabs.size();
        final int savedTabCount = TipsDotConfig.getInstance(context)
                .getInt("tab_num", 0);
        // A saved count of 0 shows the guide; otherwise it shows only when tabs were added since,
        // for example 5 saved and 7 now.
        if (savedTabCount == 0) {
            guideImage.setVisibility(View.VISIBLE);
            ActionDataManager.putInt(context, 82331476);
        } else if (tabCount > savedTabCount) {
            guideImage.setVisibility(View.VISIBLE);
            ActionDataManager.putInt(context, 82331476);
        }
    }

    private void resetTabs() {
        if (tabs != null) {
            tabs.clear();
        }
        clearFragments();
    }

    /**
     * state is a pager scroll state, or -1 from the touch listener; -1 hides the guide in both
     * locale branches. Saving the current size keeps the guide from returning until the tab count
     * grows.
     */
    final void hideNewTabBadge(int state) {
        if (tabs == null) {
            return;
        }

        if (guideImage == null) {
            return;
        }

        // Already hidden: returning here avoids saving the count and logging the hide again.
        if (guideImage.getVisibility() == View.GONE) {
            return;
        }

        final int size = tabs.size();

        if (LocaleManager.isRightToLeft(context.getApplicationContext())) {
            if (state <= 0) {
                guideImage.setVisibility(View.GONE);
                TipsDotConfig.getInstance(context).putInt(
                        "tab_num", size);
                ActionDataManager.putInt(context, 82331477);
            }
        } else if (state == -1 || (size == state + 1)) {
            guideImage.setVisibility(View.GONE);
            TipsDotConfig.getInstance(context).putInt(
                    "tab_num", size);
            ActionDataManager.putInt(context, 82331477);
        }
    }

    private void reportTabShown(int position) {
        HorizontalTabInfoOv info = getTabInfo(position);
        if (info != null) {
            // Logs the shown tab's id as a statistic.
            ActionDataManager.addInt(context, 68131258, info.getTabId());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    protected void onTabChanged(int index, boolean toUser) {
        super.onTabChanged(index, toUser);
        // reportTabShown also bounds-checks through getTabInfo.
        if (index < getCount()) {
            reportTabShown(index);
        }
    }

    /**
     * Every tab fragment gets type 1. Home card lists take their pull URL, theme, download flag
     * and style from the tab info, and score web pages require login.
     */
    protected void configureFragment(BaseFragment f, HorizontalTabInfoOv info) {
        // A tab page holds its page path entry only while it is the shown tab (onPageStart).
        f.setFragmentType(1);
        if (f instanceof HomeCardListFragment) {
            HomeCardListFragment fragment = (HomeCardListFragment) f;
            fragment.hasPullUrl = !TextUtils.isEmpty(info.getPullUrl());
            fragment.pullUrl = info.getPullUrl();
            fragment.pullEnabled = true;
            fragment.downloadRelated = info.isDownloadRelated();
            fragment.themeColor = info.getThemeColor();

            // Display style 0 selects the simple card style.
            if (info.getDisplayStyle() == 0) {
                fragment.simpleStyle = true;
            }
        } else if (f instanceof ScoreWebViewFragment) {
            ScoreWebViewFragment h5Fragment = (ScoreWebViewFragment) f;
            h5Fragment.loginRequired = true;
        }
    }

    /**
     * Replaces every tab; newTabs must not be null. An out-of-range position falls back to 0. Both
     * adapters are refreshed before setCurrentItem so the target page exists.
     */
    public synchronized void setTabs(
            ArrayList<? extends HorizontalTabInfoOv> newTabs,
            int position) {
        resetTabs();
        // getCount is read after addAll, so the range check below uses the new tab count.
        tabs.addAll(newTabs);
        if (position < 0 || position >= getCount()) {
            position = 0;
        }
        // The chosen position is stored before the refresh, so finishUpdate finds that page when
        // the pager rebuilds.
        setCurrentPosition(position);
        notifyDataSetChanged();
        navView.notifyDataSetChanged();
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        // Passes the pager scroll state (for example, 0 when idle) as the hide condition.
        hideNewTabBadge(state);
    }

    public void release() {
        resetTabs();
        if (navView != null) {
            // Removes the layout listener in case it never saw children and is still registered.
            navView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager.destroyDrawingCache();
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    /**
     * The back key on the home screen: a web tab steps back in its own history first; true when
     * the current tab used the key.
     */
    public boolean handleBack() {
        BaseFragment current = getFragment(getCurrentPosition());
        return current instanceof WebViewFragment && ((WebViewFragment) current).goBack();
    }

    /**
     * The page of the tab that setTabs chose is made after the choice: it starts once its view
     * exists.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        BaseFragment current = getFragment(getCurrentPosition());
        // The loadState check keeps onPageStart from running again for a page that is already
        // active.
        if (current != null && current.getView() != null && !current.loadState.isActive()) {
            current.onPageStart();
        }
    }

    @Override
    public BaseFragment getItem(int position) {
        HorizontalTabInfoOv info = tabs.get(position);
        Bundle arguments = info.getArguments();
        // The tab info's Bundle is reused when present and written back, so info.getArguments()
        // carries position, display style, URL, id, type and name into the fragment.
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putInt("tab_curr_pos", position);
        arguments.putInt("org_curr_pos", info.getDisplayStyle());
        arguments.putString("tab_url", info.getContentUrl());
        arguments.putInt("tab_list_id", info.getTabId());
        arguments.putInt("tab_type", info.getType());
        arguments.putString("tab_name", info.getName());
        info.setArguments(arguments);
        BaseFragment f = (BaseFragment) BaseFragment.instantiate(context,
                info.getFragmentClassName(),
                info.getArguments());
        configureFragment(f, info);
        return f;
    }

    /**
     * 根据位置查与之对应的{@link HorizontalTabInfoOv}。
     */
    public HorizontalTabInfoOv getTabInfo(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return tabs.get(position);
    }

    @Override
    public int getCount() {
        // Returns 0 for a null or empty list.
        return tabs == null || tabs.isEmpty() ? 0 : tabs.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, which
        // setTabs relies on after replacing the list.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Unlike getTabInfo this does no bounds check, so position must be below getCount.
        return tabs.get(position).getName();
    }
}
