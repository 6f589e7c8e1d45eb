/*
 * Plain model for the grid card: a title and the list of grid items, tagged with the
 * SIMPLE_GRID_CARD type that BannerGridCard also reports.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.ui.cards.views.cardview.GridItem;

import java.util.List;

public class BannerGridData extends CardModel {

	@Override
	public CardType getCardType() {
		return CardType.SIMPLE_GRID_CARD;
	}

	public CharSequence title;
	public List<GridItem> items;
}
