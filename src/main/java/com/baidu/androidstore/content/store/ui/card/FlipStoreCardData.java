/*
 * Model for the flipping store card, built from a SecondaryMultiItemCard that holds at least two
 * stores. It keeps the full store list and index2, the start of the pair now on screen.
 * TwoStoreCard advances index2 and calls bindCurrentItems after each flip, and statExposure also
 * calls it, so both shown stores are recorded each time.
 */
package com.baidu.androidstore.content.store.ui.card;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.content.store.cards.SecondaryMultiItemCard;
import com.baidu.androidstore.content.store.cards.StoreInfoCard;

import java.util.List;

public class FlipStoreCardData extends CardModel implements CardCreator {

    public String title;

    public List<StoreInfoCard> items;

    /**
     * Index of the first shown store; the second is the next one, wrapping to 0 at the end of the
     * list.
     */
    public int index2;

    @Override
    public CardType getCardType() {
        return CardType.RECOMMEND_STORE_CARD;
    }

    @Override
    public CardModel createCardInfo(Object source) {
        if (source instanceof SecondaryMultiItemCard) {
            SecondaryMultiItemCard multi = (SecondaryMultiItemCard) source;
            // A null list or a single store yields no card, because two stores are always shown.
            if (multi.items != null && multi.items.size() > 1) {
                FlipStoreCardData card = new FlipStoreCardData();
                card.title = multi.title;
                card.items = multi.items;
                return card;
            }
        }
        return null;
    }

    @Override
    public void statExposure() {
        super.statExposure();
        bindCurrentItems();
    }

    public void bindCurrentItems() {
        CardStatInfo adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        int index = index2;
        StoreInfoCard info = items.get(index);
        adapter.recordExposureByName(info.storeId, info.preloaded, index);
        // Wraps around: with 5 items and index 4, the second store recorded is item 0.
        int index2 = (index + 1) % items.size();
        StoreInfoCard info2 = items.get(index2);
        adapter.recordExposureByName(info2.storeId, info2.preloaded, index2);
    }
}
