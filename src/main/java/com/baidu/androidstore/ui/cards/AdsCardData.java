/*
 * Model for the offer banner card. AdsCard.onBind reads adsInfo, and a null adsInfo leaves the
 * card unbound.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.ads.fb.loader.Offer;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.AppCard;

public class AdsCardData extends AppCard {

    public Offer adsInfo;

    @Override
    public CardType getCardType() {
        return CardType.FB_OFFER_BANNER_CARD;
    }
}
