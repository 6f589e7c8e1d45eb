package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.ov.card.MoreFlagCard;
import com.baidu.androidstore.ui.cards.NearByCardData;

/**
 * Convert object of {@link MoreFlagCard} to proper card model.
 *
 */
public class NearByPresenter implements CardCreator {
    /**
     * Any input other than a MoreFlagCard, including null, returns null.
     */
    @Override
    public CardModel createCardInfo(Object object) {
        if (object instanceof MoreFlagCard) {
        	MoreFlagCard nearByPeople = (MoreFlagCard) object;
        	return convert(nearByPeople);
        }
        
        return null;
    }

    /**
     * Copies only the title, title colour and has-more flag. This input gives the card no entries
     * of its own.
     */
    public CardModel convert(MoreFlagCard nearByPeople) {
        NearByCardData cardData = new NearByCardData();
        cardData.setTitle(nearByPeople.title);
        cardData.setTitleColor(nearByPeople.titleColor);
        cardData.setHasMore(nearByPeople.hasMore);
        return cardData;
    }
}
