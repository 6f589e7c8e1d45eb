/*
 * Model for the poker guess card, where count is the number of three-app pages that PokerGuessCard
 * compares its page index against.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.ui.cards.base.TaggedCard;

public final class PokerGuessData extends TaggedCard {

    public int count = 0;

    @Override
    public CardType getCardType() {
        return CardType.POKER_GUESS;
    }

}
