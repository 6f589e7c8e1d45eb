package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.model.ContentItem;
import com.baidu.androidstore.model.Ringtone;
import com.baidu.androidstore.ui.cards.RingCardData;

public class RingPresenter implements CardCreator {
	
	@Override
	public CardModel createCardInfo(Object object) {
		// Stays null for a ContentItem of another type, or for any other input.
		RingCardData ringData = null;
		if (object instanceof ContentItem) {
			ContentItem ring = (ContentItem)object;
			// Only content items of type 14 carry a ringtone.
			if (ring.getType() == 14) {
				ringData = new RingCardData();
				ringData.setRingData(ring.getRingtone());
			}
		} else if (object instanceof Ringtone) {
			ringData = new RingCardData();
			ringData.setRingData((Ringtone)object);
		}
		
		return ringData;
	}

}
