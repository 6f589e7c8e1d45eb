/*
 * Model for the multi-store list card, built from a MultiItemCard that holds at least two stores.
 * On statExposure it asks its bound MultiStoreCard for the visible range of the list. It then
 * records an exposure for each store in that range, keyed by store id, together with the item's
 * position.
 */
package com.baidu.androidstore.content.store.ui.card;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.content.store.cards.MultiItemCard;
import com.baidu.androidstore.content.store.cards.StoreInfoCard;

import java.util.List;

public class MultiStoreCardData extends CardModel implements CardCreator {

    public String title;

    public List<StoreInfoCard> items;

    @Override
    public CardType getCardType() {
        return CardType.MULTI_STORE_CARD;
    }

    @Override
    public CardModel createCardInfo(Object source) {
        if (source instanceof MultiItemCard) {
            MultiItemCard multi = (MultiItemCard) source;
            // A null list or a single store yields no card.
            if (multi.items != null && multi.items.size() > 1) {
                MultiStoreCardData card = new MultiStoreCardData();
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
        reportVisibleItems();
    }

    public void reportVisibleItems() {
        CardStatInfo adapter = getAdapter();
        // Reports nothing when there is no stats adapter or the bound card is not a
        // MultiStoreCard.
        if (adapter != null && getCard() instanceof MultiStoreCard) {
            MultiStoreCard card = (MultiStoreCard) getCard();
            int first = card.getFirstVisiblePosition();
            int last = card.getLastVisiblePosition();
            // Clamps the range to the list: with 4 items, first -1 and last 6 give positions 0 to
            // 3.
            int max = last >= items.size() ? items.size() - 1 : last;
            if (first < 0) {
                first = 0;
            }
            for (int i = first; i <= max; i++) {
                StoreInfoCard info = items.get(i);
                adapter.recordExposureByName(info.storeId, info.preloaded, i);
            }
        }
    }

}
