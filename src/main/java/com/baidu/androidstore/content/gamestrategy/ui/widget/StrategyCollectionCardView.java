/*
 * Card that shows a titled row of strategy items, each with an icon and a name, plus an optional
 * feedback link. bindData rebuilds the item views from a StrategyCollectionModel. It keeps the
 * model's docId as the title and as the name passed along when an item is opened. A single click
 * listener serves both the items and the feedback link and tells them apart by view id; each click
 * also records a statistic. The child views are looked up in onFinishInflate, so bindData works
 * only on an inflated layout.
 */
package com.baidu.androidstore.content.gamestrategy.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyItem;
import com.baidu.androidstore.content.gamestrategy.ui.card.StrategyCollectionModel;
import com.baidu.androidstore.feedback.ui.FeedbackMainActivity;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.jump.PageJumper;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.List;

public class StrategyCollectionCardView extends LinearLayout {
    private LinearLayout headerItemsLayout;
    private TextView headerTitleView;
    private TextView feedbackView;
    private String collectionName;

    public StrategyCollectionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View createItemView(StrategyItem item) {
        View itemView;
        itemView = View.inflate(getContext(), R.layout.strategy_collection_item_view, null);
        // Weight 1 on every item lets the items split the layout's space equally.
        LinearLayout.LayoutParams itemLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        itemLayout.gravity = Gravity.CENTER;
        itemView.setLayoutParams(itemLayout);
        // A null item still yields an inflated view, but with no tag, text or click listener, so
        // it acts as an empty slot.
        if (item != null) {
            RecyclingImageView itemIconImageView = (RecyclingImageView) itemView.findViewById(R.id.image);
            TextView itemTitleTv = (TextView) itemView.findViewById(R.id.title);
            // The item is stored as the tag so that handleItemClick can get it back from the
            // clicked view.
            itemView.setTag(item);
            // A missing icon URL shows the placeholder directly; otherwise the same placeholder
            // covers loading, an empty URI and a failed load.
            if (TextUtils.isEmpty(item.getIconUrl())) {
                itemIconImageView.setImageResource(R.drawable.strategy_header_item_no_load);
            } else {
                DisplayOptions options = DisplayOptions.builder();
                options.loadingImage = getResources().getDrawable(R.drawable.strategy_header_item_no_load);
                options.emptyUriImage = getResources().getDrawable(R.drawable.strategy_header_item_no_load);
                options.failImage = getResources().getDrawable(R.drawable.strategy_header_item_no_load);
                itemIconImageView.setImageUrl(item.getIconUrl(), options);
            }
            itemTitleTv.setText(item.getName());
            // An item for which isType57 is true and whose serial is empty is shown disabled with
            // the placeholder icon and gets no click listener, so it cannot be opened.
            if (item.isType57() && TextUtils.isEmpty(item.serial)) {
                itemView.setEnabled(false);
                itemTitleTv.setEnabled(false);
                itemIconImageView.setImageResource(R.drawable.strategy_header_item_no_load);
            } else {
                itemView.setOnClickListener(itemClickListener);
            }
        }
        return itemView;
    }

    private final OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the feedback view has this id, so every other view reaching here is an item
            // view.
            if (v.getId() == R.id.tv_strategy_header_feedback) {
                openFeedback();
            } else {
                handleItemClick(v);
            }
        }

    };

    /**
     * Opens the feedback screen with task type 5 in the bundle, then records a statistic.
     */
    final void openFeedback() {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_feedback_task_type", 5);
        IntentLauncher.startActivityWithBundle(getContext(), FeedbackMainActivity.class, bundle);
        ActionDataManager.putInt(getContext(), 82331559);
    }

    private void handleItemClick(View view) {
        // A view without a tag makes the click do nothing.
        StrategyItem item = (StrategyItem) view.getTag();
        if (item != null) {
            // Navigation happens first for every item. The statistic recorded afterwards depends
            // on the item type, and for isType56 items the serial goes under a different id when
            // the context is a MainActivity.
            PageJumper.jumpToPageWithArgs(getContext(), item.action, item.serial, item.params, collectionName, 0);
            if (item.isType56()) {
                if (getContext() instanceof MainActivity) {
                    ActionDataManager.setString(getContext(), 68131378, item.serial);
                } else {
                    ActionDataManager.setString(getContext(), 68131357, item.serial);
                }
            } else if (item.isType57()) {
                ActionDataManager.putInt(getContext(), 82331544);
            }
        }
    }

    public void bindData(StrategyCollectionModel model) {
        // A null model, a null list or an empty list returns early without changing visibility or
        // the views from an earlier bind.
        if (model != null && model.items != null) {
            List<StrategyItem> items = model.items;
            if (items.isEmpty()) {
                return;
            }
            setVisibility(View.VISIBLE);
            int itemSize = items.size();
            // Clearing first keeps a second bind from appending its items to the first one's.
            headerItemsLayout.removeAllViews();
            for (int i = 0; i < itemSize; i++) {
                StrategyItem item = items.get(i);
                View itemView = createItemView(item);
                if (itemView != null) {
                    headerItemsLayout.addView(itemView);
                }
            }
            collectionName = model.docId;
            headerTitleView.setText(collectionName);
            // showAll decides whether the feedback link is shown and clickable.
            if (model.showAll) {
                feedbackView.setOnClickListener(itemClickListener);
                feedbackView.setVisibility(VISIBLE);
            } else {
                feedbackView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        headerItemsLayout = (LinearLayout) findViewById(R.id.ll_strategy_header_items);
        headerTitleView = (TextView) findViewById(R.id.tv_strategy_header_title);
        feedbackView = (TextView) findViewById(R.id.tv_strategy_header_feedback);
    }
}
