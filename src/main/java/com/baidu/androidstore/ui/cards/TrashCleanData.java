package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;

/**
 * Model for the trash card: progress is shown as a percentage, and tipText is an optional second
 * line.
 */
public class TrashCleanData extends CardModel {
	@Override
	public CardType getCardType() {
		return CardType.TRASH;
	}

	public int progress;
	public String tipText;
}
