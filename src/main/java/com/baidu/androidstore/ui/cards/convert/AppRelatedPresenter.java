/*
 * Supplies the card framework with recommendation cards: createCardInfo filters its input by type
 * and passes each app item to convert, which builds a fresh RecommendAppData on every call.
 */
package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.cards.RecommendAppData;

/**
 * Wraps an AppInfoOv in RecommendAppData. Other input types, and null, give null.
 */
public class AppRelatedPresenter implements CardCreator {

    @Override
    public CardModel createCardInfo(Object object) {
        if (object instanceof AppInfoOv) {
            return convert((AppInfoOv) object);
        }
        return null;
    }

    /**
     * A new wrapper is made on each call, so two calls with the same app give two distinct card
     * objects.
     */
    public RecommendAppData convert(AppInfoOv appitem) {
        RecommendAppData cardData = new RecommendAppData();
        cardData.setApp(appitem);
        return cardData;
    }
}
