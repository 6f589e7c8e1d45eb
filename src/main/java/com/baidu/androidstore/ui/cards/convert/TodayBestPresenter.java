package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.HomeSpecialOv;
import com.baidu.androidstore.ui.cards.TodayBestData;

public class TodayBestPresenter implements CardCreator {

	@Override
	public CardModel createCardInfo(Object result) {
		TodayBestData card = null;
		if (result instanceof HomeSpecialOv) {
			HomeSpecialOv s = (HomeSpecialOv) result;
			// Null, empty, or a first entry that is not an AppInfoOv all give no card.
			if (s.apps == null || s.apps.size() == 0
					|| !(s.apps.get(0) instanceof AppInfoOv)) {
				return null;
			}
			// Only the first app is used. The rest of the list is ignored.
			AppInfoOv appitem = (AppInfoOv) s.apps.get(0);
			card = new TodayBestData();
			// The group name becomes the list key.
			card.listKey = s.groupName;
			card.setApp(appitem);
		}
		
		return card;
	}

}
