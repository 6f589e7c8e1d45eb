/*
 * Model for one comment card, and CommentItemCard reads all four fields on bind. The title divider
 * shows unless a caller clears titleDividerVisible.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.model.CommentInfoOv;

public class CommentCardData extends CardModel {

	public String title;
	public CommentInfoOv comment;
	public boolean commentAllVisible;
	public boolean titleDividerVisible = true;

	@Override
	public CardType getCardType() {
		return CardType.COMMENT_ITEM_CARD;
	}

	@Override
	public int getPriority() {
		return 2;
	}
}
