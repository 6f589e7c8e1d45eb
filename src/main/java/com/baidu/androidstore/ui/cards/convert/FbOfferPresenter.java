/*
 * Turns an ad offer into an ads card: createCardInfo checks the input's type, and convert stores
 * the offer in the card's public adsInfo field.
 */
package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.ads.fb.loader.Offer;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.ui.cards.AdsCardData;

/**
 * Wraps an Offer in AdsCardData. Any other input, null included, returns null.
 */
public class FbOfferPresenter implements CardCreator {

	@Override
	public CardModel createCardInfo(Object result) {
		if (result instanceof Offer) {
			return convert((Offer) result);
		}
		return null;
	}

	/**
	 * The offer is assigned straight to the field with no setter, so the card holds the same Offer
	 * instance the caller passed in.
	 */
	public AdsCardData convert(Offer adsInfo) {
		AdsCardData card = new AdsCardData();
		card.adsInfo = adsInfo;
		return card;
	}
}
