/*
 * Adds background text and a subtitle to the collection model. EditorCard passes non-empty text to
 * loadBackground.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;

/**
 * 编辑推荐
 *
 */
public class EditorCardData extends CollectionCardData {

	public String text;

	public String subtitle;

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	@Override
	public CardType getCardType() {
		return CardType.EDITOR_CHOICE;
	}

}
