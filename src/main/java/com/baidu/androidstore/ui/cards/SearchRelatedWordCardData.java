/*
 * Model for the related word card: the words to show, the title label text, and the line and
 * per-word width limits that SearchRelatedWordCard applies.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.model.SearchWord;

import java.util.List;

public class SearchRelatedWordCardData extends CardModel {

    public List<SearchWord> words;

    public String title;

    public int maxLines;

    public int maxEms;

    @Override
    public CardType getCardType() {
        return CardType.SEARCH_RELATED_WORD_CARD;
    }

    @Override
    public int getPriority() {
        return 3;
    }

}
