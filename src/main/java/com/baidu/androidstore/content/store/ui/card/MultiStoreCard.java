/*
 * Card view for the MULTI_STORE_CARD type. It inflates a MultiStoreCardView and hands it the bound
 * MultiStoreCardData. It also exposes the first and last visible positions of that view's list, so
 * MultiStoreCardData can record exposure only for the stores on screen.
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
import com.baidu.androidstore.content.store.ui.widget.MultiStoreCardView;

public class MultiStoreCard extends CardBase {
    private MultiStoreCardView storeCardView;

    @Override
    protected View createView(Activity activity, LayoutInflater inflater,
            ViewGroup parent, int index) {
        storeCardView = (MultiStoreCardView) inflater.inflate(
                R.layout.multi_store_card_view, parent, false);
        return storeCardView;
    }

    @Override
    protected void onBind(CardModel card, ViewGroup parent, int position) {
        storeCardView.bindData(this, (MultiStoreCardData) card);
    }

    @Override
    public CardType getAdapter() {
        return CardType.MULTI_STORE_CARD;
    }

    /**
     * Usable only after createView has run, because storeCardView stays null until then.
     */
    public int getFirstVisiblePosition() {
        return storeCardView.getListView().getFirstVisiblePosition();
    }

    public int getLastVisiblePosition() {
        return storeCardView.getListView().getLastVisiblePosition();
    }
}
