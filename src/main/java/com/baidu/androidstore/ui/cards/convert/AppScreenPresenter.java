package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.model.AppInfoDetailOv;
import com.baidu.androidstore.ui.cards.AppDetailCardData;

/**
 * Only an AppInfoDetailOv yields a card. Anything else returns null.
 */
public class AppScreenPresenter implements CardCreator {

    @Override
    public CardModel createCardInfo(Object result) {
        if (result instanceof AppInfoDetailOv) {
            return convert((AppInfoDetailOv) result);
        }
        return null;
    }

    /**
     * The same detail object is put in the public appInfo field and also passed to setApp.
     */
    public AppDetailCardData convert(AppInfoDetailOv appInfo) {
    	AppDetailCardData cardData = new AppDetailCardData();
    	cardData.appInfo = appInfo;
        cardData.setApp(appInfo);

        return cardData;
    }
}
