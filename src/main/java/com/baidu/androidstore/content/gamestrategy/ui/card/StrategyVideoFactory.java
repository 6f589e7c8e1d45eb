/*
 * Wraps a StrategyBaseCardOv in a new StrategyVideoModel whose playing is false and viewHash is 0;
 * any other input, null included, yields null.
 */
package com.baidu.androidstore.content.gamestrategy.ui.card;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyBaseCardOv;

public class StrategyVideoFactory implements CardCreator {

	@Override
	public CardModel createCardInfo(Object model) {
		if (model instanceof StrategyBaseCardOv) {
			return buildVideoModel((StrategyBaseCardOv) model);
		}
		return null;
	}

	private CardModel buildVideoModel(StrategyBaseCardOv model) {
		StrategyVideoModel videoModel = new StrategyVideoModel();
		videoModel.overview = model;
		return videoModel;
	}

}
