/*
 * Model for the featured-app card, adding listKey, which is passed as the list URL when the header
 * button is tapped.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.AppCard;

public class TodayBestData extends AppCard {
	public String listKey;

	@Override
	public CardType getCardType() {
		return CardType.TODAY_BEST;
	}
}
