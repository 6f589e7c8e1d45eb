package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.model.RingCollection;
import com.baidu.androidstore.ui.cards.RingChartCardData;

/**
 * Wraps a whole RingCollection in one chart card. Any other input, including null, gives null.
 */
public class RingChartConvert implements CardCreator {
	
	@Override
	public CardModel createCardInfo(Object object) {
		RingChartCardData cardData = null;
		if (object instanceof RingCollection) {
			RingCollection collection = (RingCollection)object;
			cardData = new RingChartCardData();
			cardData.setRingChartData(collection);
		}
		return cardData;
	}

}
