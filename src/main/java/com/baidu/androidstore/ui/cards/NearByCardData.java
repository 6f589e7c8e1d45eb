/*
 * Nearby variant of the collection model that reports the NEAR_BY card type.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;

public class NearByCardData extends CollectionCardData {

    @Override
    public CardType getCardType() {
        return CardType.NEAR_BY;
    }

}
