/*
 * Model for the collection grid: an app list whose title can be hidden and which can name a source
 * app for tap logging.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.AppListCard;
import com.baidu.androidstore.model.AppInfoOv;

public class CollectionCardData extends AppListCard {

	public boolean titleVisible = true;
	public AppInfoOv appInfo;

	@Override
	public CardType getCardType() {
		return CardType.NORMAL_COLLECTION;
	}
}
