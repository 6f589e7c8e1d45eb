package com.baidu.androidstore.content.store.ui.card;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.content.store.cards.UserGuideInfoCard;

/**
 * Carries no fields. Any UserGuideInfoCard source yields a fresh instance, and anything else
 * yields null.
 */
public class UserGuideCardData extends CardModel implements CardCreator {
    @Override
    public CardType getCardType() {
        return CardType.X;
    }

    @Override
    public CardModel createCardInfo(Object source) {
        return source instanceof UserGuideInfoCard ? new UserGuideCardData() : null;
    }
}
