package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.model.VideoSection;
import com.baidu.androidstore.ui.cards.VideoCollectionCardData;

/**
 * Only a VideoSection yields a card. Its videos and title go onto a card created fresh on each
 * call.
 */
public class ScrollVideoPresenter implements CardCreator {

    @Override
    public CardModel createCardInfo(Object result) {
    	VideoCollectionCardData card = null;
        if (result != null && result instanceof VideoSection) {
        	VideoSection videoSection = (VideoSection)result;

            card = new VideoCollectionCardData();
            card.addApps(videoSection.videos);
            card.setTitle(videoSection.title);
        }
        
        return card;
    }

}
