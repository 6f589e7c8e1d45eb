/*
 * Turns a StoreOvCard with a non-empty app list into a THREE_STORE_CARD collection model with its
 * title hidden. Any other source, or a null or empty list, gives null.
 */
package com.baidu.androidstore.content.store.ui.card;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.content.store.cards.StoreOvCard;
import com.baidu.androidstore.ui.cards.CollectionCardData;

public class ListStoreCardData extends CollectionCardData implements CardCreator {
    @Override
    public CardType getCardType() {
        return CardType.THREE_STORE_CARD;
    }

    @Override
    public CardModel createCardInfo(Object source) {
        if (source instanceof StoreOvCard) {
            StoreOvCard storeOv = (StoreOvCard) source;
            if (storeOv.apps != null && storeOv.apps.size() > 0) {
                ListStoreCardData card = new ListStoreCardData();
                card.setApps(storeOv.apps);
                card.titleVisible = false;
                // Sets the same fixed index constant that SingleStoreCardData uses.
                card.setIndex(1835008);
                return card;
            }
        }
        return null;
    }
}
