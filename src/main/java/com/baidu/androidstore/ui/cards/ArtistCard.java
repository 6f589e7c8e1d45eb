/*
 * Shows one artist through an ArtistCardView that is created in code. onBind forwards the artist
 * from ArtistCardData with the fixed argument 2. getCard returns false.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.ui.cards.views.cardview.ArtistCardView;

public class ArtistCard extends CardBase {

    private ArtistCardView artistCardView;

	@Override
	protected View createView(Activity activity, LayoutInflater inflater, ViewGroup parent, int type) {
        artistCardView = ArtistCardView.create(activity);
        return artistCardView;
	}

	@Override
	protected void onBind(CardModel info, ViewGroup parent, int position) {
		// Null and other model types leave the view as it was.
		if (info != null && info instanceof ArtistCardData) {
			ArtistCardData data = (ArtistCardData) info;
            artistCardView.bindData(data.getArtist(), 2);
        }
	}

	@Override
	public boolean getCard() {
		return false;
	}

	@Override
	public CardType getAdapter() {
		return CardType.ARTIST_CARD;
	}

}
