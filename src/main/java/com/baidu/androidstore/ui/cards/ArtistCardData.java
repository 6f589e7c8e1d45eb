/*
 * Model for ARTIST_CARD holding one artist behind a setter and a getter. It is the only model here
 * whose priority is 3; AppDetailCardData and CommentCardData return 2.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.model.ArtistInfoOv;

public class ArtistCardData extends CardModel {

	private ArtistInfoOv artist;

	@Override
	public int getPriority() {
		return 3;
	}

    public void setArtist(ArtistInfoOv artist) {
        this.artist = artist;
    }

	public ArtistInfoOv getArtist() {
		return artist;
	}

	@Override
	public CardType getCardType() {
		return CardType.ARTIST_CARD;
	}
}
