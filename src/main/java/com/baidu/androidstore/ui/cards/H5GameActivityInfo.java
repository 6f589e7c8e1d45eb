/*
 * Plain data model for H5GameActivityCard, filled through public fields and typed as
 * CardType.H5_ACTIVITY.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;

public class H5GameActivityInfo extends CardModel {

	public String title;
	public String bannerUrl;
	public String gameName;
	public String gameDesc;
	public String actionUrl;
	/**
	 * Epoch milliseconds, compared with System.currentTimeMillis() to choose between countdown and
	 * ended state.
	 */
	public long endTime;
	public long startTime;
	public String defaultBannerUrl;

	public String gameId;

	public H5GameActivityInfo() {
	}

	@Override
	public CardType getCardType() {
		return CardType.H5_ACTIVITY;
	}

}
