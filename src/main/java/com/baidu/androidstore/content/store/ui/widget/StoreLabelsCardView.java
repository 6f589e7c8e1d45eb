package com.baidu.androidstore.content.store.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.content.store.cards.NameCard;
import com.baidu.androidstore.content.store.ui.card.StoreLabelsCard;
import com.baidu.androidstore.content.store.ui.card.StoreLabelsCardData;
import com.baidu.androidstore.net.request2.UrlUtils;
import com.baidu.androidstore.ui.CardListActivity;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.widget.ShowAllGridView;

import java.net.URLEncoder;

/**
 * StoreLabelsCardView, a view used to display store labels.
 * While user clicks on a label, open the store page to display stores which
 * have the selected label.
 */
public class StoreLabelsCardView extends FrameLayout implements View.OnClickListener {

    /* Members */
    private ShowAllGridView gridView;

    private StoreLabelsAdapter adapter;
    private StoreLabelsCard cardData; // current card bound to this view
    private StoreLabelsCardData labelData; // current labels bound to this view

    public StoreLabelsCardView(Context context) {
        super(context);
    }

    public StoreLabelsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreLabelsCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Colors come from StoreLabelColors keyed by label name. A null label is passed as an empty
     * name, which pickColors answers with its fixed fallback colors.
     */
    final int[] getLabelColors(NameCard label) {
        return StoreLabelColors.pickColors(label == null ? "" : label.name);
    }

    /**
     * Bind all labels to this view.
     *
     * @param card   the card which contains the target labels data
     * @param labels the labels data
     */
    public void bindData(StoreLabelsCard card, StoreLabelsCardData labels) {
        // Both arguments must be non-null. Otherwise the call is ignored and the previous binding
        // stays.
        if (card == null || labels == null) {
            return;
        }

        cardData = card;
        this.labelData = labels;
        // The adapter is created in onFinishInflate, so binding is only possible on an inflated
        // view.
        adapter.setLabels(labels.labels);
        adapter.notifyDataSetChanged(); // notify the adapter to update ui
    }

    @Override
    public void onClick(View v) {
        StoreLabelsCard currentCard = cardData;
        if (currentCard != null) {
            // Any failure while handling the click is caught and printed, so a click never
            // propagates an exception. This includes a tag of the wrong type or a view that is not
            // a StoreLabelView.
            try {
                NameCard labelCard = (NameCard) v.getTag();
                Bundle extras = new Bundle();
                extras.putInt("extra_theme_color", ((StoreLabelView) v).getBgColor());
                // The label name is URL-encoded as the "tag" query parameter.
                String url = UrlUtils.joinUrl(AppConfig.androidAppUrl, "/UserStore/GetUserStoreByTag", new String[]{"tag", URLEncoder.encode(labelCard.name)});
                CardListActivity.startWithExtras(getContext(), 1, labelCard.name, url, extras);

                CardStatInfo statInfo = labelData.getAdapter();
                if (statInfo != null) {
                    Integer posObj = (Integer) v.getTag(R.id.tag_key_pos);
                    // The position is -1 when no position tag is present. StoreLabelsAdapter sets
                    // it on every bind.
                    int pos = (posObj == null ? -1 : posObj.intValue());
                    statInfo.recordDetailByKey(labelCard.name, labelCard.preloaded, pos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain the grid, or the next line throws.
        gridView = (ShowAllGridView) findViewById(R.id.store_labels_grid_view);
        adapter = new StoreLabelsAdapter(this, getContext());
        gridView.setAdapter(adapter);
    }
}
