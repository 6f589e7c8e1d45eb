package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.ov.card.TitledTextCard;
import com.baidu.androidstore.ui.cards.SearchRelatedWordCardData;

public class SearchRelatedWordPresenter implements CardCreator {

	@Override
	public CardModel createCardInfo(Object object) {
		// Any input other than a TitledTextCard, including null, returns null.
		if (object instanceof TitledTextCard) {
			return convert((TitledTextCard)object);
		}
		return null;
	}
	
	private CardModel convert(TitledTextCard item) {
		SearchRelatedWordCardData data = new SearchRelatedWordCardData();
		data.title = item.title;
		data.maxLines = item.maxLines;
		// The item's maxLength limit is stored as maxEms, and its blocks become the word list.
		data.maxEms = item.maxLength;
		data.words = item.blocks;
		
		return data;
	}

}
