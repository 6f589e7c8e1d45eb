/*
 * Builds a collection card model from a StrategyFeedCardOv, taking its item list reference,
 * resource id and feedback flag.
 */
package com.baidu.androidstore.content.gamestrategy.ui.card;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyFeedCardOv;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyItem;

import java.util.List;

public class StrategyCollectionFactory implements CardCreator {

	@Override
	public CardModel createCardInfo(Object model) {
		StrategyCollectionModel ret = null;
		if ((model != null) && (model instanceof StrategyFeedCardOv)) {
			StrategyFeedCardOv info = (StrategyFeedCardOv) model;
			List<StrategyItem> items = info.feedItems;
			// A null or empty item list yields null, so no empty collection card is created;
			// non-feed input also yields null.
			if (items != null && !items.isEmpty()) {
				ret = new StrategyCollectionModel();
				ret.items = items;
				ret.docId = info.resourceId;
				ret.showAll = info.showFeedBack;
			}
		}
		return ret;
	}

}
