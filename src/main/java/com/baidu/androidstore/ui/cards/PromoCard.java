/*
 * App card model reported as the plain APP card type, with a fixed priority of 2.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.AppCard;

public class PromoCard extends AppCard {
	@Override
	public int getPriority() {
		return 2;
	}

	@Override
	public CardType getCardType() {
		return CardType.APP;
	}
}
