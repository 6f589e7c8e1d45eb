package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.model.ContentItem;
import com.baidu.androidstore.ui.cards.ArtistCardData;

/**
 * Convert object of {@link ContentItem} to proper card model.
 *
 */
public class ArtistPresenter implements CardCreator {
    /**
     * Only a ContentItem yields a card. The artist is taken from its payload, and any other input
     * gives null.
     */
    @Override
    public CardModel createCardInfo(Object object) {
    	ArtistCardData card = null;
        if (object != null && object instanceof ContentItem) {
            ContentItem artistContent = (ContentItem)object;
            card = new ArtistCardData();
            card.setArtist(artistContent.getPayload());
        }
        
        return card;
    }
}
