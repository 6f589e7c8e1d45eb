/*
 * Binds an optional game-strategy entry into a view stub under the given parent. When the
 * accessory info has a description, it shows that text and the icon, and a click opens the
 * strategy tabs for the package. The package name reaches the click listener as the view tag.
 * Repeated binds reuse the inflated view and hide it when there is nothing to show.
 */
package com.baidu.androidstore.entrance;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.gamestrategy.ov.AccessoryInfo;
import com.baidu.androidstore.content.gamestrategy.ui.GameStrategyTabActivity;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class StrategyEntranceView {
    private ViewStub viewStub;
    private View view;

    /**
     * Reads the package name from the tag set in bindStrategy, opens the strategy tabs for it, and
     * records it under one of two stat ids chosen by source.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof String) {
                String packageName = tag.toString();
                Context context = view.getContext();
                GameStrategyTabActivity.start(context, packageName);
                if (source == 1) {
                    ActionDataManager.setString(context, 68131360, packageName);
                } else {
                    ActionDataManager.setString(context, 68131361, packageName);
                }
            }
        }
    };

    /**
     * 1 selects the first stat id; any other value selects the second.
     */
    int source;

    public StrategyEntranceView(View parent,int source) {
        viewStub = (ViewStub) parent.findViewById(R.id.vs_strategy_enter);
        this.source=source;
    }

    public boolean bindStrategy(AccessoryInfo accessoryInfo, String packageName) {
        boolean isHaveStrategy = false;
        if (accessoryInfo != null && viewStub != null) {
            // The stub is inflated on the first bind only; later binds reuse the returned view.
            if (view == null) {
                view = viewStub.inflate();
            }
            String description = accessoryInfo.getDescription();
            if (TextUtils.isEmpty(description)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setTag(packageName);
                view.setOnClickListener(clickListener);
                String imageUrl = accessoryInfo.getIcon();
                TextView textView = (TextView) view.findViewById(R.id.tv_strategy_enter_desc);
                textView.setText(description);
                RecyclingImageView imageView = (RecyclingImageView) view.findViewById(R.id.iv_strategy_enter_left);
                // With an empty icon URL, the image view keeps whatever it showed before.
                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageLoader.getInstance().displayImage(imageUrl, imageView);
                }
                isHaveStrategy = true;
            }
        } else if (view != null) {
            view.setVisibility(View.GONE);
        }

        // True only when a description was shown.
        return isHaveStrategy;
    }
}
