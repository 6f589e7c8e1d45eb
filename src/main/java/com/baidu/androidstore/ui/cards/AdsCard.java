/*
 * Shows a single ad offer in a banner card. createView inflates the layout and wraps it in a
 * ClickableAdViewHolder, and onBind takes the Offer from an AdsCardData model and hands it to
 * bindAd. createView must run before binding, because bindAd does nothing while the holder is
 * null.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ads.fb.ui.ClickableAdViewHolder;
import com.baidu.androidstore.ads.fb.loader.Offer;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.core.model.CardModel;

public class AdsCard extends InstallCard {

    public ClickableAdViewHolder adsHolder;

    @Override
    public View createView(Activity activity, LayoutInflater inflater, ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.card_ads_with_banner, parent, false);
        initAdsView(view);
        return view;
    }

    void initAdsView(View root) {
        adsHolder = new ClickableAdViewHolder(root);
    }

    /**
     * Binding is skipped in three cases: the view has not been created, the offer is null, or the
     * offer's isValid() returns false. Otherwise the card's activity and the offer go to the
     * holder's bindAndRegister.
     */
    public void bindAd(Offer ad) {
        if (adsHolder == null || ad == null || !ad.isValid()) {
            return;
        }
        adsHolder.bindAndRegister(activity, ad);
    }

    @Override
    public void onBind(CardModel info, ViewGroup parent, int position) {
        // Any model other than AdsCardData leaves the view as it was.
        if (info == null || !(info instanceof AdsCardData)) {
            return;
        }
        AdsCardData cardData = (AdsCardData) info;
        bindAd(cardData.adsInfo);
    }

    @Override
    public CardType getAdapter() {
        return CardType.FB_OFFER_BANNER_CARD;
    }

}
