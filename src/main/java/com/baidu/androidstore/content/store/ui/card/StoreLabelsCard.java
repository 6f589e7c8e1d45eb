/*
 * Card view for the STORE_LABELS_CARD type. It inflates a StoreLabelsCardView and, on each bind,
 * passes it this card and the StoreLabelsCardData to render.
 */
package com.baidu.androidstore.content.store.ui.card;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.content.store.ui.widget.StoreLabelsCardView;

public class StoreLabelsCard extends CardBase {

    private StoreLabelsCardView labelsView;

    @Override
    protected View createView(Activity activity, LayoutInflater inflater,
            ViewGroup parent, int index) {
        labelsView = (StoreLabelsCardView) inflater.inflate(
                R.layout.store_labels_card_view, parent, false);
        return labelsView;
    }

    @Override
    protected void onBind(CardModel card, ViewGroup parent, int position) {
        // The cast requires the bound model to be a StoreLabelsCardData.
        labelsView.bindData(this, (StoreLabelsCardData) card);
    }

    @Override
    public CardType getAdapter() {
        return CardType.STORE_LABELS_CARD;
    }
}
