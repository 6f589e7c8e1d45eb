/*
 * Base model for strategy cards, carrying the overview that StrategyBaseCard.onBind and each
 * subclass read.
 */
package com.baidu.androidstore.content.gamestrategy.ui.card;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyBaseCardOv;

public abstract class StrategyCardModel extends CardModel {
	public StrategyBaseCardOv overview;
}
