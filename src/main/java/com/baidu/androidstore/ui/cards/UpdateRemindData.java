package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;

/**
 * One card for remind app update
 * 
 */
public class UpdateRemindData extends CardModel {
	/**
	 * Carries no fields. Only its type selects UpdateRemindCard.
	 */
	@Override
	public CardType getCardType() {
		return CardType.UPDATE;
	}
}
