/*
 * Model for the single title card, carrying the raw HTML text that the card parses and shows.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;

public class SingleTitleData extends CardModel {
	@Override
	public CardType getCardType() {
		return CardType.SINGLE_TITLE_CARD;
	}

	public String htmlText;
}
