package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.model.JumpInfo;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ov.card.NormalCollectionCard;
import com.baidu.androidstore.ui.cards.CollectionCardData;

import java.util.List;

public class NormalCollectionPresenter implements CardCreator {

    @Override
    public CardModel createCardInfo(Object object) {
        // A bare List is checked first and is assumed to hold AppInfoOv. Any other input,
        // including null, gives null.
        if (object instanceof List) {
            return convert((List<AppInfoOv>) object);
        } else if (object instanceof NormalCollectionCard) {
            return convert((NormalCollectionCard) object);
        }
        return null;
    }

    /**
     * A bare list gets a fixed test title, and has-more is always true.
     */
    public CardModel convert(List<AppInfoOv> items) {
        CollectionCardData gridData = new CollectionCardData();
        gridData.setTitle("Test Collection");
        gridData.setHasMore(true);
        gridData.setApps(items);
        return gridData;
    }

    /**
     * Title, has-more flag, apps, colour and jump target all come from the card itself.
     */
    public CardModel convert(NormalCollectionCard collection) {
        CollectionCardData gridData = new CollectionCardData();
        gridData.setTitle(collection.title);
        gridData.setHasMore(collection.hasMore);
        gridData.setApps(collection.apps);
        gridData.setTitleColor(collection.titleColor);
        gridData.setJumpInfo(JumpInfo.from(collection));
        return gridData;
    }
}
