/*
 * Turns a StrategyBaseCardOv into an article card model; any other input, including null because
 * instanceof fails on null, yields null.
 */
package com.baidu.androidstore.content.gamestrategy.ui.card;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyBaseCardOv;

public class StrategyArticleFactory implements CardCreator {

	@Override
	public CardModel createCardInfo(Object model) {
		return (model instanceof StrategyBaseCardOv) ? new StrategyArticleModel(
				(StrategyBaseCardOv) model) : null;
	}
}
