package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.ov.card.ImageListCard;
import com.baidu.androidstore.ui.cards.ScratchWallpaperCardData;

/**
 * Copies an ImageListCard's title, text, category, update time and image URLs onto one wallpaper
 * card. Other input gives null.
 */
public class LsWpPresenter implements CardCreator {

	@Override
	public CardModel createCardInfo(Object object) {
	    ScratchWallpaperCardData card = null;
        if (object != null && object instanceof ImageListCard) {
        	ImageListCard widget = (ImageListCard)object;
            card = new ScratchWallpaperCardData();
            card.setTitle(widget.title);
            card.setDescText(widget.desc);
            card.setCategoryId(widget.cateId);
            card.setCategoryTitle(widget.cateName);
            card.setUpdateTime(widget.uptime);
            // The image list is passed on without a null or empty check.
            card.setWallpaperUrls(widget.images);
        }
        
        return card;
	}
}
