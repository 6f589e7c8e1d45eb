/*
 * Turns a promotion item into a PromoCard for the card framework: createCardInfo checks the
 * input's type and hands a matching item to convert, which builds the card.
 */
package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.cards.PromoCard;

/**
 * Builds a PromoCard from an AppInfoOv. Any other input, including null, returns null.
 */
public class AppPresenter implements CardCreator {

    @Override
    public CardModel createCardInfo(Object result) {
        if (result instanceof AppInfoOv) {
            return convert((AppInfoOv) result);
        }
        return null;
    }

    /**
     * Skips the type check in createCardInfo, so a direct call with a null app still builds a new
     * PromoCard and passes null to setApp.
     */
    public PromoCard convert(AppInfoOv promotion) {
        PromoCard card = new PromoCard();
        card.setApp(promotion);
        return card;
    }

}
