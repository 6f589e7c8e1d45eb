package com.baidu.androidstore.content.store.ui.card;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;

/**
 * Carries no fields. Any UserGuideCard model source yields a fresh instance, and anything else
 * yields null.
 */
public class UserGuideCardData extends CardModel implements CardCreator {
    @Override
    public CardType getCardType() {
        return CardType.STORE_USER_GUIDE_CARD;
    }

    @Override
    public CardModel createCardInfo(Object source) {
        return source instanceof com.baidu.androidstore.content.store.cards.UserGuideCard ? new UserGuideCardData() : null;
    }
}
