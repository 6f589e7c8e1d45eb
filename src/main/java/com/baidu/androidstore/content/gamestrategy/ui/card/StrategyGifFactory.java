/*
 * Wraps a StrategyBaseCardOv in a new StrategyGifModel; any other input, null included, yields
 * null.
 */
package com.baidu.androidstore.content.gamestrategy.ui.card;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyBaseCardOv;

public class StrategyGifFactory implements CardCreator {

	@Override
	public CardModel createCardInfo(Object model) {
		if (model instanceof StrategyBaseCardOv) {
			return buildGifModel((StrategyBaseCardOv) model);
		}
		return null;
	}

	/**
	 * Each call creates a fresh model that refers to the given overview object.
	 */
	private CardModel buildGifModel(StrategyBaseCardOv model) {
		StrategyGifModel gifModel = new StrategyGifModel();
		gifModel.overview = model;
		return gifModel;
	}
}
