/*
 * Article card model that stores the given overview in the shared field and reports the article
 * card type; only this package can construct it.
 */
package com.baidu.androidstore.content.gamestrategy.ui.card;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyBaseCardOv;

class StrategyArticleModel extends StrategyCardModel {

	StrategyArticleModel(StrategyBaseCardOv overview) {
		this.overview = overview;
	}

	@Override
	public CardType getCardType() {
		return CardType.GAME_STRATEGY_ARTICLE_CARD;
	}
}
