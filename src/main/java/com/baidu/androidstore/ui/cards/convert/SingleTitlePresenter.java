package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.ov.card.TitleCard;
import com.baidu.androidstore.ui.cards.SingleTitleData;

public class SingleTitlePresenter implements CardCreator {

	@Override
	public CardModel createCardInfo(Object object) {
		// Only a TitleCard yields a card. Other types give null.
		if (object instanceof TitleCard) {
			return convert((TitleCard)object);
		}
		return null;
	}
	
	private CardModel convert(TitleCard item) {
		SingleTitleData data = new SingleTitleData();
		// The title is stored in htmlText.
		data.htmlText = item.title;
		
		return data;
	}

}
