/*
 * Gif card model that only adds the gif card type to the shared overview.
 */
package com.baidu.androidstore.content.gamestrategy.ui.card;

import com.baidu.androidstore.cards.core.CardType;

public class StrategyGifModel extends StrategyCardModel {

	@Override
	public CardType getCardType() {
		return CardType.GAME_STRATEGY_GIF_CARD;
	}
}
