/*
 * Shows a single comment with its title through a CommentItemCardView and opens the full comment
 * list on click. onBind copies the title, the comment and two visibility flags from
 * CommentCardData. getIndex reads the stored cardInfo and starts CommentListActivity with the
 * comment's resource type and id.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.ui.CommentListActivity;
import com.baidu.androidstore.ui.cards.views.cardview.CommentItemCardView;

public class CommentItemCard extends CardBase {

	private CommentItemCardView commentItemView;

	@Override
	protected View createView(Activity activity, LayoutInflater inflater, ViewGroup parent, int type) {
		return commentItemView = (CommentItemCardView) inflater.inflate(R.layout.comment_item_card_view,
                null);
	}

	@Override
	protected void onBind(CardModel info, ViewGroup parent, int position) {
		if (info instanceof CommentCardData) {
			CommentCardData data = (CommentCardData) info;
			commentItemView.setComment(data.title, data.comment);
			commentItemView.setCommentAllVisible(data.commentAllVisible);
			commentItemView.setTitleDividerVisible(data.titleDividerVisible);
		}
	}

	@Override
	public CardType getAdapter() {
		return CardType.COMMENT_ITEM_CARD;
	}

	@Override
	public void getIndex() {
		CommentCardData data = (CommentCardData) cardInfo;
		// A card with no comment ignores clicks. The final false argument goes unchanged to
		// CommentListActivity.start.
		if (data.comment != null) {
			int resType = data.comment.getResType();
			String resId = data.comment.getResId();
			CommentListActivity.start(activity, resType, resId, false);
		}
	}
}
