package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.JumpInfo;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.ov.card.MultiSmallBannerCard;
import com.baidu.androidstore.ov.card.SmallBannerItem;
import com.baidu.androidstore.ui.cards.BannerCardData;
import com.baidu.androidstore.ui.cards.BannerItem;

/**
 * Any input other than a MultiSmallBannerCard, including null, returns null.
 */
public class SmallBannersPresenter implements CardCreator {

	@Override
	public CardModel createCardInfo(Object object) {
		BannerCardData bannerData = null;
		if (object instanceof MultiSmallBannerCard) {
			MultiSmallBannerCard multiBannerCard = (MultiSmallBannerCard)object;
			bannerData = new BannerCardData();
			// items is walked with no null check, so the card must carry a list. An empty list
			// gives a card with no items.
			for (SmallBannerItem banner : multiBannerCard.items) {
				BannerItem bannerItem = new BannerItem();
				// Each banner's resource id becomes its stat id, and its icon becomes the image
				// URL.
				bannerItem.statId = banner.resourceId;
				bannerItem.title = banner.title;
				bannerItem.imageUrl = banner.icon;
				bannerItem.action = JumpInfo.from(banner);
				bannerData.addItem(bannerItem);
			}
		}
		
		return bannerData;
	}
}
