/*
 * Shows one group of cleaning items as a header with an icon, title and size, above a list whose
 * height grows and shrinks by animation. Callers add items through addItem, which batches them in
 * pendingItems and moves them into items at most about every 200 ms. Callers request removals
 * through requestScroll, which counts them and drains them from the end of the list in shrinking
 * steps every 100 ms. Each row takes a fifth of listMaxHeight, so the list reaches full height at
 * five items. The expanded flag and the one shared animator keep expansion and collapse from
 * fighting each other. The item lists exist only after onFinishInflate.
 */
package com.baidu.androidstore.clean.ui.fastclean;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.animation.ValueAnimator;
import com.baidu.androidstore.R;
import com.baidu.androidstore.Styleable;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiHandler;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.ArrayList;
import java.util.List;

public class FastScanCleanGroupView extends LinearLayout {

    private ImageView icon;
    private TextView title;
    private TextView size;
    ListView list;
    private ItemAdapter adapter;
    List<TrashItemModel> items;
    /**
     * Becomes true once the list reaches full height (five or more items) or markExpanded is
     * called. Below five items it stays false, so each flush grows the list one more step.
     */
    private boolean expanded;
    /**
     * The single running height animation, shared by expand and collapse so that a new one can
     * cancel the old one. It is reset to null when it ends.
     */
    ValueAnimator animator;
    /**
     * Item count at the last expansion; it sets the starting height of the next expansion.
     */
    private int previousSize = 0;
    /**
     * Height the last expansion animated to; collapse animates down from this value.
     */
    private int futureListHeight = 0;
    /**
     * Full list height in pixels, read from the first styled attribute of this view, or 128 dp
     * when that attribute is absent.
     */
    private int listMaxHeight;
    List<TrashItemModel> pendingItems;
    long lastFlushTime;
    /**
     * Moves the batched items into the list and stamps the time, so addItem can tell whether 200
     * ms have passed since the last flush. Extra posts are harmless because the runnable does
     * nothing once the batch is empty.
     */
    private Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingItems.size() > 0) {
                addItems(pendingItems);
                pendingItems.clear();
                lastFlushTime = System.currentTimeMillis();
            }
        }
    };

    /**
     * Number of removals that have been requested but not yet applied.
     */
    int pendingCount;
    long lastScrollTime;
    /**
     * Removes items in steps of (pendingCount + 5) / 5, reposting itself every 100 ms until
     * nothing is pending. For example, 12 pending gives steps of 3, 2, 2, 2, 1, 1, 1. The step is
     * never below 1.
     */
    Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Clamping to the current item count stops it from asking for more removals than there
            // are rows.
            if (pendingCount > items.size()) {
                pendingCount = items.size();
            }
            if (pendingCount > 0) {
                int step = (pendingCount + 5) / 5;
                removeItems(step);
                pendingCount -= step;
                lastScrollTime = System.currentTimeMillis();
                if (pendingCount > 0) {
                    UiHandler.postDelayed(scrollRunnable, 100);
                }
            }
        }
    };

    public FastScanCleanGroupView(Context context) {
        super(context);
    }

    public FastScanCleanGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, Styleable.FastScanCleanGroupView, 0, 0);
        listMaxHeight = UiUtils2.dpToPx(128);
        listMaxHeight = ta.getDimensionPixelSize(0, listMaxHeight);
        ta.recycle();
    }

    /**
     * 从列表末尾移除一部分项目
     *
     * @param num 需要清理的项目数量
     */
    private void removeItems(int num) {
        // Clamps num to the list size, so removing more than exists simply empties the list.
        if (items.size() <= num) {
            num = items.size();
        }
        for (int i = 0; i < num; ++i) {
            items.remove(items.size() - 1);
        }

        // 如果原先是展开状态，缩回去
        if (expanded && items.size() <= 5) {
            collapseListView();
        }

        // The adapter is given the same list again and notified, because items were changed in
        // place.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * 将接收到的项目显示到列表中，如果列表未展开，则展开列表
     *
     * @param cleanItems 加入列表的项目
     */
    private void addItems(final List<TrashItemModel> cleanItems) {
        // Appending expands the list only while it is not expanded. The smooth scroll keeps the
        // newest row in view.
        items.addAll(cleanItems);
        if (!expanded && items.size() > 0) {
            expandListView();
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        list.smoothScrollToPosition(items.size() - 1);
    }

    /**
     * 初始化快速清理条目的adapter
     */
    private void initAdapter() {
        // Runs from onFinishInflate, so items, pendingItems and adapter stay null until the layout
        // is inflated. The list starts hidden until the first items arrive.
        items = new ArrayList<>(10);
        pendingItems = new ArrayList<>(10);
        adapter = new ItemAdapter(getContext());
        list.setAdapter(adapter);
        list.setVisibility(GONE);
    }

    /**
     * 展开清理中的数据列表
     */
    private void expandListView() {
        if (!expanded) {
            // Heights scale in fifths of listMaxHeight. With listMaxHeight of 320 px, going from 2
            // to 3 items animates from 128 to 192 px.
            int startHeight = previousSize * listMaxHeight / 5;

            int size = items.size();
            futureListHeight = size * listMaxHeight / 5;
            // From five items on, the list holds at full height and expanded is set, which blocks
            // further expansions until a collapse.
            if (size >= 5) {
                futureListHeight = listMaxHeight;
                expanded = true;
            }
            previousSize = size;

            Logger.log("FastScanCleanGroupView", "expandListView size=" + size + " futureListHeight=" + futureListHeight);
            list.setVisibility(VISIBLE);
            if (list.getLayoutParams() != null) {
                ViewGroup.LayoutParams params = list.getLayoutParams();
                params.height = startHeight;
                list.setLayoutParams(params);
            }

            // Cancelling the running animator first keeps two animators from writing the list
            // height at the same time.
            if (animator != null) {
                animator.cancel();
            }

            animator = ValueAnimator.ofInt(new int[]{startHeight, futureListHeight})
                    .setDuration(800);
            animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The identity check stops the end callback of a replaced animator from
                    // clearing the newer animator stored in the field.
                    if (animator == animation) {
                        animator = null;
                    }
                }
            });
            animator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (list.getLayoutParams() != null) {
                        ViewGroup.LayoutParams params = list.getLayoutParams();
                        params.height = (Integer) animation.getAnimatedValue();
                        list.setLayoutParams(params);
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * 收起快速清理列表
     */
    private void collapseListView() {
        if (expanded) {
            // Clearing the flag before animating lets the next addItems call expand the list
            // again.
            expanded = false;

            // A list with no laid-out height is hidden at once, with no animation.
            if (list.getHeight() <= 0) {
                list.setVisibility(GONE);
            } else {
                if (animator != null) {
                    animator.cancel();
                }
                Logger.log("FastScanCleanGroupView", "collapseListView futureListHeight=" + futureListHeight);
                animator = ValueAnimator.ofInt(new int[]{futureListHeight, 0})
                        .setDuration(800);
                animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        list.setVisibility(GONE);
                        if (animator == animation) {
                            animator = null;
                        }
                    }
                });
                animator.addUpdateListener(new AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (list.getLayoutParams() != null) {
                            ViewGroup.LayoutParams params = list.getLayoutParams();
                            params.height = (Integer) animation.getAnimatedValue();
                            list.setLayoutParams(params);
                        }
                    }
                });
                animator.start();
            }
        }
    }

    /**
     * Sets the flag without animating. Later flushes will then not expand the list, while removals
     * can still collapse it once it drops to five items.
     */
    public void markExpanded() {
        expanded = true;
    }

    public void addItem(TrashItemModel cleanItem) {
        // If more than 200 ms have passed since the last flush, any queued flush is cancelled and
        // the batch is flushed at once. Otherwise a flush is posted 200 ms later so that more
        // items can join the batch.
        pendingItems.add(cleanItem);
        if (System.currentTimeMillis() - lastFlushTime > 200) {
            UiHandler.cancel(flushRunnable);
            flushRunnable.run();
        } else {
            UiHandler.postDelayed(flushRunnable, 200);
        }
    }

    public void hideList() {
        list.setVisibility(GONE);
    }

    public void requestScroll() {
        // Each call queues one removal, using the same 200 ms throttle as addItem but timed from
        // the last removal step.
        pendingCount++;
        if (System.currentTimeMillis() - lastScrollTime > 200) {
            UiHandler.cancel(scrollRunnable);
            scrollRunnable.run();
        } else {
            UiHandler.postDelayed(scrollRunnable, 200);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        size = (TextView) findViewById(R.id.trash_list_group_size);
        title = (TextView) findViewById(R.id.trash_list_group_title);
        icon = (ImageView) findViewById(R.id.trash_list_group_icon);
        list = (ListView) findViewById(R.id.trash_list_group_listview);

        initAdapter();
    }

    public void setGroupIcon(Drawable iconDrawable) {
        icon.setImageDrawable(iconDrawable);
    }

    public void setGroupSize(String sizeString) {
        size.setText(sizeString);
    }

    public void setGroupTitle(String titleString) {
        title.setText(titleString);
    }
}
