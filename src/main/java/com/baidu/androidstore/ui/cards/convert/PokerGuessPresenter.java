package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ov.card.AppGridCard;
import com.baidu.androidstore.ui.cards.PokerGuessData;

import java.util.List;

public class PokerGuessPresenter implements CardCreator {

    @Override
    public CardModel createCardInfo(Object result) {
    	PokerGuessData card = null;
        if (result != null && result instanceof AppGridCard) {
        	AppGridCard grid = (AppGridCard)result;
            List<AppInfoOv> apps = grid.apps;
            // A null or empty app list gives no card.
            if (apps == null || apps.size() == 0) {
                return null;
            }

            card = new PokerGuessData();
            card.setTitle(grid.title);
            // Counts full groups of three after the first app: 1 app gives 0, 3 give 0, 4 give 1,
            // 6 give 1, 7 give 2.
            card.count = (apps.size() - 1) / 3;
            card.setApps(apps);
        }
        
        return card;
    }
}
