/*
 * Model for the labels card, built from an ItemListCard whose item list is non-empty; a null or
 * empty list, or any other source, gives null. statExposure records one exposure per label, keyed
 * by label name along with its index.
 */
package com.baidu.androidstore.content.store.ui.card;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.content.store.cards.ItemListCard;
import com.baidu.androidstore.content.store.cards.NameCard;

import java.util.List;

public class StoreLabelsCardData extends CardModel implements CardCreator {

    public List<NameCard> labels;

    @Override
    public CardType getCardType() {
        return CardType.STORE_LABELS_CARD;
    }

    @Override
    public CardModel createCardInfo(Object source) {
        if (source instanceof ItemListCard) {
            ItemListCard item = (ItemListCard) source;
            StoreLabelsCardData card = new StoreLabelsCardData();
            // The list is shared with the source by reference, not copied.
            card.labels = item.items;
            if (card.labels != null && card.labels.size() > 0) {
                return card;
            }
        }
        return null;
    }

    @Override
    public void statExposure() {
        super.statExposure();
        CardStatInfo adapter = getAdapter();
        if (adapter != null) {
            // Records every label, not only the visible ones as MultiStoreCardData does.
            for (int i = 0; i < labels.size(); i++) {
                NameCard label = labels.get(i);
                adapter.recordExposureByName(label.name, label.preloaded, i);
            }
        }
    }
}
