/*
 * Shows one ViewPager page at a time as a title between left and right arrows, with a more icon
 * that opens a full-screen grid dialog listing every page. Arrow clicks, grid picks and, when a
 * listener is set, pager page changes all go through setCurrentItem. That method keeps
 * currentIndex, the arrow states, the pager and the title in step. A pager must be bound with
 * setViewPager or bindViewPager before setCurrentItem runs, or it throws. While the dialog is
 * open, statsEnabled is false, so forward page changes are not counted.
 */
package com.baidu.androidstore.widget.tab;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.adapter.ActivityListAdapter;
import com.baidu.androidstore.ui.adapter.ActivityPagerAdapter;
import com.baidu.androidstore.widget.ShowAllGridView;

public class LocalTabStrip extends HorizontalScrollView implements View.OnClickListener, ViewPagerTabListener {

    TabPageListener pageListener;

    /**
     * The last page passed to the listener by onPageSelected. Any later selection with a greater
     * position records a statistics event.
     */
    private int lastPosition = 0;

    private Runnable pendingScroll;

    private LocalTabPageItemView tabItemView;

    private final LayoutInflater inflater;

    private ViewPager viewPager;

    Context context;

    private ActivityListAdapter gridAdapter;

    /**
     * The page the strip shows. setCurrentItem sets it, and updateFromAdapter clamps it to
     * pageCount - 1.
     */
    private int currentIndex;

    /**
     * The adapter's getTotal, read in updateFromAdapter. It decides when the right arrow is
     * disabled.
     */
    private int pageCount;

    /**
     * Built on the first tap of the more icon and reused for every later tap.
     */
    Dialog allTabsDialog;

    /**
     * False while the all-tabs dialog is open. Every path in this class that closes the dialog
     * sets it back to true.
     */
    boolean statsEnabled = true;

    public LocalTabStrip(Context context) {
        this(context, null);
    }

    /**
     * Inflates one item view as the strip's only child, and the strip listens for clicks on its
     * three icons.
     */
    public LocalTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        setHorizontalScrollBarEnabled(false);
        inflater = LayoutInflater.from(getContext());
        tabItemView = (LocalTabPageItemView) inflater.inflate(R.layout.tab_local_item_view, null);
        tabItemView.leftIcon.setOnClickListener(this);
        tabItemView.rightIcon.setOnClickListener(this);
        tabItemView.moreIcon.setOnClickListener(this);
        addView(tabItemView);
    }

    /**
     * Records a statistics event code unless the all-tabs dialog is open.
     */
    private void reportAllTabsShown() {
        if (statsEnabled) {
            ActionDataManager.putInt(context, 82331222);
        }
    }

    /**
     * Builds the dialog once, full screen with a 0.3 dim. It closes on an outside touch, on the
     * close icon or on a grid pick. The grid adapter is attached only if setGvAapter was called
     * before the first open, because later calls are not passed to an existing dialog.
     */
    private void createDialog() {
        allTabsDialog = new Dialog(context, R.style.style_share_dialog);
        allTabsDialog.setContentView(R.layout.dialog_local_all);
        Window window = allTabsDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.3f;
        layoutParams.flags |= 0x800;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        allTabsDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.color_all_bg));
        allTabsDialog.setCanceledOnTouchOutside(true);
        allTabsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                statsEnabled = true;
            }
        });
        ImageView closeView = (ImageView) allTabsDialog.findViewById(R.id.iv_local_dialog_close);
        closeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                statsEnabled = true;
                allTabsDialog.dismiss();
            }
        });
        ShowAllGridView gridView = (ShowAllGridView) allTabsDialog.findViewById(R.id.gv_local_all);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                allTabsDialog.dismiss();
                ActionDataManager.putInt(context, 82331223);
                // A grid pick tells the listener with byScroll false, and the listener must be set
                // because it is called without a null check.
                pageListener.onTabSelected(position, false);
                setCurrentItem(position);
                // statsEnabled is restored only after the jump, so any page change the pager
                // reports during setCurrentItem is not counted.
                statsEnabled = true;
            }
        });
        if (gridAdapter != null) {
            gridView.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stats are turned off before the dialog appears, so forward page changes while it is open are
     * not counted.
     */
    private void showDialog() {
        statsEnabled = false;
        if (allTabsDialog == null) {
            createDialog();
        }
        allTabsDialog.show();
    }

    /**
     * Needs a bound pager whose adapter is an ActivityPagerAdapter. The title from page 0 is
     * replaced by setCurrentItem with the current page's title. currentIndex is clamped to the new
     * total: an index of 5 with a total of 3 becomes 2, and an empty adapter gives -1.
     */
    public void updateFromAdapter() {
        ActivityPagerAdapter adapter = (ActivityPagerAdapter) viewPager.getAdapter();
        pageCount = adapter.getTotal();
        CharSequence temp = adapter.getPageTitle(0);
        tabItemView.titleView.setText(temp);
        if (currentIndex >= pageCount) {
            currentIndex = pageCount - 1;
        }
        setCurrentItem(currentIndex);
        requestLayout();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onTabScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Binding applies the adapter's state to the previous currentIndex first, then moves to
     * currentPage.
     */
    public void bindViewPager(ViewPager viewPager, int currentPage) {
        setViewPager(viewPager);
        setCurrentItem(currentPage);
    }

    public void setGvAapter(ActivityListAdapter adapter) {
        this.gridAdapter = adapter;
    }

    /**
     * Shows the more icon only when flag is true and the item view exists, and hides it otherwise.
     */
    public void setMoreVisible(boolean flag) {
        if (flag && tabItemView != null) {
            tabItemView.moreIcon.setVisibility(VISIBLE);
        } else {
            tabItemView.moreIcon.setVisibility(GONE);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    }

    /**
     * Counts a forward move: with lastPosition 2, selecting 3 records the event and selecting 1
     * does not. The listener, the strip and lastPosition are updated only when a listener is set.
     */
    @Override
    public void onPageSelected(int position) {
        if (lastPosition < position) {
            reportAllTabsShown();
        }
        if (pageListener != null) {
            pageListener.onTabSelected(position, true);
            setCurrentItem(position);
            lastPosition = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onTabScrollStateChanged(state);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingScroll != null) {
            post(pendingScroll);
        }
    }

    /**
     * The arrows step one page within 0 to pageCount - 1 and report the new index with byScroll
     * false. Left is ignored at 0, and with 4 pages right is ignored at index 3.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tab_left: {
                if (currentIndex > 0) {
                    setCurrentItem(currentIndex - 1);
                    if (pageListener != null) {
                        pageListener.onTabSelected(currentIndex, false);
                    }
                }
            }
                break;
            case R.id.iv_tab_right: {
                if (currentIndex < pageCount - 1) {
                    setCurrentItem(currentIndex + 1);
                    if (pageListener != null) {
                        pageListener.onTabSelected(currentIndex, false);
                    }
                }
            }
            break;
            case R.id.iv_tab_more: { // Show GridView dialog
                showDialog();
            }
            break;
        }
    }

    /**
     * A dismiss does not fire the cancel listener, so statsEnabled is restored here by hand.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }
        if (allTabsDialog != null && allTabsDialog.isShowing()) {
            allTabsDialog.dismiss();
            statsEnabled = true;
        }
    }

    /**
     * An exact width makes the content fill the viewport. If the measured width changes,
     * setCurrentItem reapplies the current page, which throws if no pager is bound yet.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final boolean lockedExpanded = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int widthBeforeMeasure = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthAfterMeasure = getMeasuredWidth();
        if (lockedExpanded && widthBeforeMeasure != widthAfterMeasure) {
            setCurrentItem(currentIndex);
        }
    }

    /**
     * The index is not range-checked. At index 0 the left arrow shows its pressed image and stops
     * being clickable, and at pageCount - 1 the right arrow does the same, so a single page
     * disables both.
     */
    public void setCurrentItem(int index) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        currentIndex = index;
        if (index == 0) {
            tabItemView.leftIcon.setClickable(false);
            tabItemView.leftIcon.setImageResource(R.drawable.left_press);
        } else {
            tabItemView.leftIcon.setClickable(true);
            tabItemView.leftIcon.setImageResource(R.drawable.left_normal);
        }
        if (index == pageCount - 1) {
            tabItemView.rightIcon.setClickable(false);
            tabItemView.rightIcon.setImageResource(R.drawable.right_press);
        } else {
            tabItemView.rightIcon.setClickable(true);
            tabItemView.rightIcon.setImageResource(R.drawable.right_normal);
        }
        viewPager.setCurrentItem(index);
        tabItemView.titleView.setText(viewPager.getAdapter().getPageTitle(index));
    }

    public void setTabListener(TabPageListener listener) {
        this.pageListener = listener;
    }

    /**
     * Rebinding the same pager does nothing. The old pager's listener is cleared first, and the
     * new pager must already have an adapter. setOnPageChangeListener replaces any single listener
     * the pager had.
     */
    public void setViewPager(ViewPager pager) {
        if (this.viewPager == pager) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.setOnPageChangeListener(null);
        }

        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        this.viewPager = pager;
        pager.setOnPageChangeListener(this);
        updateFromAdapter();
    }

}
