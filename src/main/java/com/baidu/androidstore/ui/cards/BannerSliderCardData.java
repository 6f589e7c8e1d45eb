/*
 * Model for SLIDER_IMAGE_BANNER. BannerSliderCard passes banners straight to the slider view and
 * does not read title.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.model.BannerInfoOv;

import java.util.List;

public class BannerSliderCardData extends CardModel {

	public List<BannerInfoOv> banners;
	public CharSequence title;

	@Override
	public CardType getCardType() {
		return CardType.SLIDER_IMAGE_BANNER;
	}

}
