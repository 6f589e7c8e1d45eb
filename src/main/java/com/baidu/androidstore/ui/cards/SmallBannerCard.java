/*
 * Shows a BannerCardData as a grid of small banner tiles. createView inflates the layout and
 * attaches a BannerAdapter with this card as its owner, so tile clicks can call back into the
 * card. onBind passes each bound BannerCardData to that adapter, which refreshes the grid.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;

public class SmallBannerCard extends CardBase {

    private GridView gridView;

    private BannerAdapter adapter;

    @Override
    protected View createView(Activity context, LayoutInflater inflater,
            ViewGroup viewGroup, int bindIndex) {
        View cardView = inflater.inflate(R.layout.card_multi_small_banner, viewGroup, false);
        gridView = (GridView) cardView.findViewById(R.id.grid_view);
        // The adapter reads this card's cardInfo and position when a tile is clicked.
        adapter = new BannerAdapter(SmallBannerCard.this);
        gridView.setAdapter(adapter);
        return cardView;
    }

    @Override
    protected void onBind(CardModel data, ViewGroup container, int bindIndex) {
        // Other model types leave the previous data in the grid.
        if (data instanceof BannerCardData) {
            BannerCardData cardData = (BannerCardData) data;
            adapter.setData(cardData);
        }
    }

    @Override
    public CardType getAdapter() {
        return CardType.SMALL_BANNERS;
    }

}
