package com.baidu.androidstore.content.store.ui.card;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.content.store.cards.StoreInfoCard;
import com.baidu.androidstore.content.store.cards.TertiaryMultiItemCard;

import java.util.List;

/**
 * Data for PairedStoreCard: the stores of a TertiaryMultiItemCard, of which the first two show.
 */
public class PairedStoreCardData extends CardModel implements CardCreator {

    public List<StoreInfoCard> items;

    @Override
    public CardType getCardType() {
        return CardType.TWO_STORE_CARD;
    }

    @Override
    public CardModel createCardInfo(Object source) {
        if (source instanceof TertiaryMultiItemCard) {
            TertiaryMultiItemCard multi = (TertiaryMultiItemCard) source;
            // The card shows two stores side by side, so it needs at least two.
            if (multi.items != null && multi.items.size() > 1) {
                PairedStoreCardData card = new PairedStoreCardData();
                card.items = multi.items;
                return card;
            }
        }
        return null;
    }

    /**
     * Records the exposure of the two stores shown, at positions 0 and 1.
     */
    @Override
    public void statExposure() {
        super.statExposure();
        CardStatInfo adapter = getAdapter();
        if (adapter != null) {
            for (int i = 0; i < 2; i++) {
                StoreInfoCard info = items.get(i);
                adapter.recordExposureByName(info.storeId, info.preloaded, i);
            }
        }
    }
}
