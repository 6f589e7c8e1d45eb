/*
 * Collection card model filled field by field by StrategyCollectionFactory; when built there,
 * items is never null or empty.
 */
package com.baidu.androidstore.content.gamestrategy.ui.card;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyItem;

import java.util.List;

public class StrategyCollectionModel extends CardModel {

	public List<StrategyItem> items;
	public boolean showAll;
	public String docId;

	@Override
	public CardType getCardType() {
		return CardType.GAME_STRATEGY_COLLECTION_CARD;
	}

}
