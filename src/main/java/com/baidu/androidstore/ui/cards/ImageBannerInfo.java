/*
 * Model for ImageBannerCard: an AppCard carrying one image URL and typed as CardType.IMAGE_BANNER.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.AppCard;

public class ImageBannerInfo extends AppCard {

	public String imageUrl;

	public ImageBannerInfo() {
	}

	@Override
	public CardType getCardType() {
		return CardType.IMAGE_BANNER;
	}

}
