package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.clean.ui.fastclean.FastCleanManager;
import com.baidu.androidstore.ov.card.CleanCard;
import com.baidu.androidstore.ui.cards.TrashCleanData;
import com.baidu.androidstore.utils.Logger;

public class TrashPresenter implements CardCreator {
    @Override
    public CardModel createCardInfo(Object arg) {
    	// A card is always returned, even for null or unknown input. Such a card keeps its default
    	// fields.
    	TrashCleanData cardData = new TrashCleanData();
        if (arg instanceof Integer) {
            // An Integer is used as progress without the 1–40 range check applied to CleanCard.
            cardData.progress = (Integer) arg;
        } else if (arg instanceof CleanCard) {
            CleanCard item = (CleanCard) arg;
            cardData.progress = item.percent;
            // A server percent outside 1–40 is replaced by the manager's notify percent. 0 or 55
            // fall back, 40 is kept.
            if (cardData.progress <= 0 || cardData.progress > 40) {
                cardData.progress = FastCleanManager.getInstance().getNotifyPercent();
                Logger.log("CardTrashCleanModelConvert", "no percent filed from server resp, use default:"
                        + cardData.progress);
            }
            cardData.tipText = item.title;
        }
        return cardData;
    }
}
