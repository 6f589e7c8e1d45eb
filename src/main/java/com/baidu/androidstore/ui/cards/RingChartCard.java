/*
 * Shows a ringtone chart collection through a RingChartCardView. createView builds the view from
 * the activity and keeps it, and onBind hands it the CollectionCard from a RingChartCardData.
 * Models of any other type are ignored, leaving the view as it was.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.ui.cards.views.cardview.RingChartCardView;

public class RingChartCard extends CardBase {

    private RingChartCardView ringChartCard;

    @Override
    protected View createView(Activity activity, LayoutInflater layoutInflater,
            ViewGroup cardParentView, int index) {
        // Kept in a field so that onBind binds into the same instance that createView returned.
        ringChartCard = RingChartCardView.create(activity);
        return ringChartCard;
    }

    @Override
    protected void onBind(CardModel cardModel, ViewGroup cardParentView, int position) {
        if (cardModel instanceof RingChartCardData) {
            RingChartCardData data = (RingChartCardData) cardModel;
            ringChartCard.bind(data.getRingChartData());
        }
    }

    @Override
    public CardType getAdapter() {
        return CardType.RING_CHART_CARD;
    }

}
