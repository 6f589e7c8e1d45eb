/*
 * Model for APPS_GRID_CARD. The title and app list come from AppListCard, and AppGridCard reads
 * them in onBind.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.AppListCard;

public class AppGridCardData extends AppListCard {

	@Override
	public CardType getCardType() {
		return CardType.APPS_GRID_CARD;
	}
}
