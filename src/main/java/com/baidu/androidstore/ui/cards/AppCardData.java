package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.AppCard;

/**
 * Model for APP_WITH_BANNER; AppWithBannerCard reads its app through getApp().
 */
public class AppCardData extends AppCard {
    @Override
    public CardType getCardType() {
        return CardType.APP_WITH_BANNER;
    }
}
