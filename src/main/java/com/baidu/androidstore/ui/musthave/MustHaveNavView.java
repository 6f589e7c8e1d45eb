/*
 * Keeps a horizontal strip of tab icons in step with a ViewPager, along with header title and
 * background views that change for each tab. setViewPager stores the pager, and when its adapter
 * has pages, populate rebuilds one tab view per page from the TabPagerAdapter. After that, the
 * pager's page-change callbacks drive the strip: the scroll callbacks move it so the current tab
 * sits near the left edge, and onPageSelected runs selectTab. selectTab swaps the default and
 * selected layouts of the old and new tabs with bounce animations, sets the title, and plays a
 * fade-and-scale of the colour circle. setHeaderViews must be called before any tab is selected,
 * and animState links taps and quick reversals to the running animation.
 */
package com.baidu.androidstore.ui.musthave;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.FragmentTab;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.adapter.TabPagerAdapter;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.widget.CircleBackgroundView;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class MustHaveNavView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    ViewPager viewPager;
    private LinearLayout container;
    private TabPagerAdapter adapter;
    /**
     * This is the index of the tab currently drawn as selected; the click handler compares against
     * it so that tapping this tab does nothing.
     */
    int currentIndex = 0;
    private int itemCount;

    private TextView titleView;
    View preBgView;
    CircleBackgroundView currBgView;

    private AnimationSet animSet;
    /**
     * This is the tab that was selected before currentIndex; selectTab uses it to spot a switch
     * back while an animation is still running.
     */
    private int prevIndex = 0;
    /**
     * This many pixels are taken off every scroll target except the first tab at rest, so the
     * selected tab is not flush with the left edge.
     */
    private int tabOffset = 89;
    /**
     * This is the last x passed to scrollTo, so a repeated target skips the call.
     */
    private int scrollTarget = 0;
    // 0: idle, 1: tab switch animating, 2: switch reverted while animating
    volatile int animState = 0;

    public MustHaveNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MustHaveNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MustHaveNavView(Context context) {
        super(context);
    }

    /**
     * The target is the tab's left edge plus the mid-swipe offset, minus tabOffset. For example,
     * tab 2 with left 300 and offset 0 gives 300 − 89 = 211, while tab 0 with offset 0 gives 0, so
     * the strip rests at its start. position must be an existing child index whenever itemCount is
     * not zero.
     */
    private void scrollToItem(int position, int offset) {
        if (itemCount == 0) {
            return;
        }

        int newScrollTarget = container.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollTarget -= tabOffset;
        }
        if (newScrollTarget != scrollTarget) {
            scrollTarget = newScrollTarget;
            scrollTo(newScrollTarget, 0);
        }
    }

    /**
     * Each tab holds both a default layout and a selected layout, and the same icon URL is loaded
     * into both, so the two states differ only in which layout is visible. The position is kept as
     * the view's tag for the click handler.
     */
    private void addTab(int position, FragmentTab fragmentTab) {
        View view = inflate(getContext(), R.layout.must_have_tab_item_view, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        params.leftMargin = 4;
        params.rightMargin = 4;
        view.setLayoutParams(params);

        String icon = fragmentTab.getIcon();
        if (!TextUtils.isEmpty(icon)) {
            RecyclingImageView ivDefault =
                    (RecyclingImageView) view.findViewById(R.id.iv_mh_tab_item_default);
            RecyclingImageView ivSelected =
                    (RecyclingImageView) view.findViewById(R.id.iv_mh_tab_item_select);
            ivDefault.setImageUrl(icon);
            ivSelected.setImageUrl(icon);
        }

        view.setTag(position);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer index = (Integer) v.getTag();
                // A tap is ignored on the current tab or while animState is not 0. Otherwise it
                // moves the pager, which leads through onPageSelected to selectTab.
                if (index.intValue() != currentIndex && animState == 0) {
                    viewPager.setCurrentItem(index.intValue());
                }
            }

        });
        container.addView(view, position);
    }

    /**
     * When position equals currentIndex, as on the first selection from populate, the selected
     * layout is shown with no animation and animState is cleared.
     */
    private void selectTab(int position, FragmentTab fragmentTab) {
        if (position != currentIndex) {
            View currentTabView = container.getChildAt(currentIndex);
            View nextTabView = container.getChildAt(position);

            View currDefault = currentTabView.findViewById(R.id.ll_mh_tab_item_default);
            View currSelect = currentTabView.findViewById(R.id.ll_mh_tab_item_select);
            View nextDefault = nextTabView.findViewById(R.id.ll_mh_tab_item_default);
            View nextSelect = nextTabView.findViewById(R.id.ll_mh_tab_item_select);

            // This is a switch back to the tab just left while the earlier animation is still
            // running. The visibilities are set straight to their final state, and animState 2
            // stops the pending end callback, which still holds that tab's views, from hiding its
            // selected layout again.
            if (animState != 0 && prevIndex == position) {
                currDefault.setVisibility(View.VISIBLE);
                currSelect.setVisibility(View.GONE);
                nextDefault.setVisibility(View.GONE);
                nextSelect.setVisibility(View.VISIBLE);
                animState = 2;
            } else {
                // The leaving tab's selected layout slides by the height difference, and the
                // entering tab slides back from it. For example, heights 120 and 90 give an offset
                // of 30, so animOut runs from 0 to −30 and animIn from −30 to 0.
                int offset = currentTabView.getHeight() - nextTabView.getHeight();
                TranslateAnimation animOut = new TranslateAnimation(0, 0, 0, -offset);
                animOut.setDuration(700);
                animOut.setInterpolator(new BounceInterpolator());
                animOut.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The old tab's selected layout is hidden only if no reversal happened.
                        // animState always returns to 0, which lets taps through again.
                        if (animState != 2) {
                            currDefault.setVisibility(View.VISIBLE);
                            currSelect.setVisibility(View.GONE);
                        }
                        animState = 0;
                    }

                });
                currSelect.startAnimation(animOut);

                // The new tab's selected layout shows at once, and animState 1, set below, blocks
                // taps until animOut ends.
                nextDefault.setVisibility(View.GONE);
                nextSelect.setVisibility(View.VISIBLE);

                TranslateAnimation animIn = new TranslateAnimation(0, 0, -offset, 0);
                animIn.setDuration(700);
                animIn.setInterpolator(new BounceInterpolator());
                nextTabView.startAnimation(animIn);
                animState = 1;
            }

            // prevIndex is updated in both branches, so a reversal swaps the two indexes.
            prevIndex = currentIndex;
            currentIndex = position;
        } else {
            animState = 0;
            View currentTabView = container.getChildAt(position);
            currentTabView.findViewById(R.id.ll_mh_tab_item_default).setVisibility(View.GONE);
            currentTabView.findViewById(R.id.ll_mh_tab_item_select).setVisibility(View.VISIBLE);
        }

        String title = fragmentTab.getName();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the title's space in the layout.
            titleView.setVisibility(View.INVISIBLE);
        }

        String bgColor = fragmentTab.getBgColor();

        // currBgView takes the new colour and grows in. When it ends, preBgView adopts that colour
        // and the circle is hidden, so the next switch starts from the current colour. animSet
        // exists only after populate has run, and its listener is replaced on every call.
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if (!TextUtils.isEmpty(bgColor)) {
            currBgView.setBgColor(Color.parseColor(bgColor));
            animSet.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    currBgView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    preBgView.setBackgroundColor(Color.parseColor(bgColor));
                    currBgView.setVisibility(View.GONE);
                }

            });
            currBgView.startAnimation(animSet);
        }

        // String.valueOf records a null group name as the text "null".
        ActionDataManager.setString(getContext(), 68131384, String.valueOf(fragmentTab.getGroupName()));
    }

    /**
     * container is looked up after inflation, so ll_mh_nav must be a child inside this view's own
     * layout.
     */
    private void initViews() {
        setFillViewport(true);
        setWillNotDraw(false);

        container = (LinearLayout) findViewById(R.id.ll_mh_nav);
    }

    /**
     * Removes and rebuilds every tab view. itemCount comes from the pager adapter and is what
     * scrollToItem checks before touching any child. currentIndex is reset to the pager's current
     * page so that the first selectTab call takes the no-animation branch.
     */
    public void populate() {
        container.removeAllViews();
        currentIndex = viewPager.getCurrentItem();

        PagerAdapter pagerAdapter = viewPager.getAdapter();
        itemCount = pagerAdapter.getCount();

        if (pagerAdapter instanceof TabPagerAdapter) {
            animSet = new AnimationSet(true);
            AlphaAnimation alphaAnim = new AlphaAnimation(0.5f, 1.0f);
            alphaAnim.setDuration(300);
            animSet.addAnimation(alphaAnim);

            ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 2.5f, 1.0f, 2.5f,
                    AppConfig.startIndex / 2, AppConfig.endIndex / 2);
            scaleAnim.setDuration(300);
            animSet.setInterpolator(new AccelerateInterpolator());
            animSet.addAnimation(scaleAnim);

            adapter = (TabPagerAdapter) pagerAdapter;
            for (int i = 0; i < itemCount; i++) {
                addTab(i, adapter.getTab(i));
            }

            // With no pages, nothing is selected, and the header views stay as they were.
            if (itemCount > 0) {
                selectTab(currentIndex, adapter.getTab(currentIndex));
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * The swipe fraction times the tab's width gives the pixel offset; for example, a width of 100
     * at 0.4 puts the target 40 px past that tab's left edge.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (container.getChildAt(position) != null) {
            scrollToItem(position, (int) (container.getChildAt(position).getWidth() * positionOffset));
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position, adapter.getTab(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When scrolling stops, the strip snaps to the current item with no offset, which removes
        // any leftover fractional offset.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            scrollToItem(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Throws if the pager has no adapter; when the adapter has no pages yet, populate has to be
     * called later to build the tabs.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (this.viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (this.viewPager.getAdapter().getCount() > 0) {
            populate();
        }
    }

    /**
     * Must be called before any tab is selected, because selectTab uses titleView and currBgView
     * without checking for null.
     */
    public void setHeaderViews(TextView navTitleView, View preBgView, CircleBackgroundView currBgView) {
        titleView = navTitleView;
        this.preBgView = preBgView;
        this.currBgView = currBgView;
    }

    /**
     * Only populate sets adapter again.
     */
    public void clearAdapter() {
        adapter = null;
    }
}
