package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.cards.AppCardData;

/**
 * Convert {@link AppInfoOv} object to {@link AppCardData}.
 * 
 */
public class AppWithBannerPresenter implements CardCreator {

    /**
     * Returns null for anything but an AppInfoOv, null included, so callers must handle a missing
     * card.
     */
    @Override
    public CardModel createCardInfo(Object object) {
        if (object instanceof AppInfoOv) {
            return convert((AppInfoOv) object);
        } else {
            return null;
        }
    }

    /**
     * Can be called directly with a typed item, which skips the type check above.
     */
    public AppCardData convert(AppInfoOv appitem) {
    	AppCardData cardData = new AppCardData();
        cardData.setApp(appitem);
        return cardData;
    }
}
