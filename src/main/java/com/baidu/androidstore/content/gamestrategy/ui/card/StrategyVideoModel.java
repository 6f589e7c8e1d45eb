/*
 * Video card model whose playing flag and viewHash, the hash of the last bound play view, persist
 * across view recycling.
 */
package com.baidu.androidstore.content.gamestrategy.ui.card;

import com.baidu.androidstore.cards.core.CardType;

public class StrategyVideoModel extends StrategyCardModel {
	public boolean playing;
	public int viewHash;

	@Override
	public CardType getCardType() {
		return CardType.GAME_STRATEGY_VIDEO_CARD;
	}
}
