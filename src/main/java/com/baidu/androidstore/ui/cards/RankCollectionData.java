/*
 * Model for the rank collection card: an AppListCard that reports the RANK_COLLECTION card type.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.AppListCard;

public class RankCollectionData extends AppListCard {
    @Override
    public CardType getCardType() {
        return CardType.RANK_COLLECTION;
    }
}
