package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.model.CollectionCard;
import com.baidu.androidstore.ui.cards.RingChartCardData;

/**
 * Wraps a whole CollectionCard in one chart card. Any other input, including null, gives null.
 */
public class RingChartPresenter implements CardCreator {
	
	@Override
	public CardModel createCardInfo(Object object) {
		RingChartCardData cardData = null;
		if (object instanceof CollectionCard) {
			CollectionCard collection = (CollectionCard)object;
			cardData = new RingChartCardData();
			cardData.setRingChartData(collection);
		}
		return cardData;
	}

}
