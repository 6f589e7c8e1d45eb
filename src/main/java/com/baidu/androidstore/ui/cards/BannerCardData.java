/*
 * Model for the small banner card: an ordered list of BannerItems, each stamped with the list id
 * of the card's CardStatInfo as its sourceId.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.cards.core.model.CardModel;

import java.util.ArrayList;
import java.util.List;

public class BannerCardData extends CardModel {

    public List<BannerItem> items = new ArrayList<BannerItem>();

    @Override
    public CardType getCardType() {
        return CardType.SMALL_BANNERS;
    }
    
    @Override
    public void setAdapter(CardStatInfo ca) {
        super.setAdapter(ca);
        // A null stat info leaves existing sourceIds unchanged.
        if (ca != null)
        {
            for (BannerItem item : items) {
                item.sourceId = ca.listId;
            }
        }
    }
    
    public void addItem(BannerItem item) {
        // Null items are dropped. Items added before setAdapter get their sourceId when setAdapter
        // runs.
        if (item != null) {
            items.add(item);
            CardStatInfo ci = getAdapter();
            if (ci != null) {
                item.sourceId = ci.listId;
            }
        }
    }

}
