package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.model.JumpInfo;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ov.card.CollectionCard;
import com.baidu.androidstore.ui.cards.RankCollectionData;

import java.util.List;

public class RankPresenter implements CardCreator {

	@Override
	public CardModel createCardInfo(Object object) {
		// A bare List is taken as AppInfoOv items. A CollectionCard supplies its own fields. Other
		// input gives null.
		if (object instanceof List) {
			return convert((List<AppInfoOv>)object);
		} else if (object instanceof CollectionCard) {
			return convert((CollectionCard)object);
		}
		return null;
	}

	/**
	 * A bare list gets a fixed test title, and has-more is always true.
	 */
	public CardModel convert(List<AppInfoOv> items) {
		RankCollectionData gridData = new RankCollectionData();
		gridData.setTitle("Test Collection");
		gridData.setHasMore(true);
		gridData.setApps(items);
		return gridData;
	}
	
    public CardModel convert(CollectionCard collection) {
        RankCollectionData gridData = new RankCollectionData();
        gridData.setTitle(collection.title);
        gridData.setHasMore(collection.hasMore);
        gridData.setApps(collection.apps);
        gridData.setTitleColor(collection.titleColor);
        // The jump target is derived from the whole CollectionCard.
        gridData.setJumpInfo(JumpInfo.from(collection));
        return gridData;
    }
}
