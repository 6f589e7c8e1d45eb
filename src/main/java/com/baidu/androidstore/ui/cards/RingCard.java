/*
 * Shows a single ringtone row in a RingCardView. createView inflates the view and keeps it in a
 * field. onBind then applies optional side padding from RingCardData and passes the view the
 * ringtone and whether to show the ring icon.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.ui.cards.views.cardview.RingCardView;

public class RingCard extends CardBase {
    private RingCardView ringCardView;

    @Override
    protected View createView(Activity activity, LayoutInflater layoutInflater,
            ViewGroup parentView, int index) {
        ringCardView = (RingCardView) RingCardView.inflate(layoutInflater);
        return ringCardView;
    }

    @Override
    protected void onBind(CardModel cardModel, ViewGroup parentView, int index) {
        // A model of any other type leaves the view as it was.
        if (cardModel instanceof RingCardData) {
            RingCardData ringData = (RingCardData) cardModel;

            // -1 is the data's default and keeps the view's own left and right padding; any other
            // value replaces both sides, while top and bottom stay as they are.
            int padding = ringData.getPadding();
            if (padding != -1) {
                ringCardView.setPadding(padding, ringCardView.getPaddingTop(), padding,
                        ringCardView.getPaddingBottom());
            }
            ringCardView.bindData(ringData.getRingData(), ringData.isShowRing());

        }
    }
    
    /**
     * Returning false keeps the generic card listener off the root, so the row's own click opens the ring.
     */
    @Override
    public boolean getCard() {
        return false;
    }

    @Override
    public CardType getAdapter() {
        return com.baidu.androidstore.cards.core.CardType.RING_CARD;
    }
}
