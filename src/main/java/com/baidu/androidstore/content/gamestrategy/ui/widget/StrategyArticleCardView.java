/*
 * Card row that shows a card's image and, when tapped, opens the strategy detail screen for the
 * card's accessory id. It must be inflated from XML: the only constructor takes attributes, and
 * the image child is looked up in onFinishInflate, so bindCard cannot be used before then. Display
 * options are built on the first bind and reused after that.
 */
package com.baidu.androidstore.content.gamestrategy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyBaseCardOv;
import com.baidu.androidstore.content.gamestrategy.ui.GameStrategyDetailActivity;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class StrategyArticleCardView extends LinearLayout implements View.OnClickListener {

    private RecyclingImageView image;
    private StrategyBaseCardOv card;

    private DisplayOptions displayOptions;

    public StrategyArticleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindCard(StrategyBaseCardOv card) {
        // A null card is ignored, leaving the previous card, image and listener in place.
        if (card != null) {
            this.card = card;
            if (displayOptions == null) {
                displayOptions = DisplayOptions.builder()
                        .defaultColor(getResources().getColor(R.color.color_light_gray)).waitForSize();
            }

            image.setImageUrl(card.getImageUrl(), displayOptions);
            // The click listener is set only once a card is bound, so an unbound view has none.
            setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (card != null) {
            GameStrategyDetailActivity.launch(getContext(), card.getAccessoryIdValue(), false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (RecyclingImageView) findViewById(R.id.image);
    }
}
