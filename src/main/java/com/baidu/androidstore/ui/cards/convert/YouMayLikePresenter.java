package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.ov.card.EmptyCard;
import com.baidu.androidstore.ui.cards.YouMayLikeData;

/**
 * Convert object of {@link EmptyCard} to proper card model.
 *
 */
public class YouMayLikePresenter implements CardCreator {

    /**
     * Only an EmptyCard yields a card. Null and other types return null.
     */
    @Override
    public CardModel createCardInfo(Object object) {
        if (object instanceof EmptyCard) {
            return convert((EmptyCard) object);
        }
        return null;
    }

    /**
     * Copies only the title and title colour. The EmptyCard adds no other content.
     */
    public CardModel convert(EmptyCard item) {
        YouMayLikeData cardData = new YouMayLikeData();
        cardData.setTitle(item.title);
        cardData.setTitleColor(item.titleColor);
        return cardData;
    }
}
