package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ov.card.AppListCard;
import com.baidu.androidstore.ui.cards.LinkCard;

import java.util.List;

/**
 * Convert {@link AppListCard} object to {@link LinkCard}.
 */
public final class LsAppPresenter implements CardCreator {
    /**
     * Any input other than an AppListCard, including null, returns null.
     */
    @Override
    public CardModel createCardInfo(Object object) {
    	LinkCard card = null;
        if (object != null && object instanceof AppListCard) {
        	AppListCard widget = (AppListCard)object;
            List<AppInfoOv> apps = widget.apps;
            // No apps, whether null or empty, means no card at all rather than an empty one.
            if (apps == null || apps.size() == 0) {
                return null;
            }

            card = new LinkCard();
            card.setApps(widget.apps);
            card.setDescText(widget.desc);
            card.setTitle(widget.title);
            // The update time becomes the card's value.
            card.setValue(widget.uptime);
        }
        
        return card;
    }
}
