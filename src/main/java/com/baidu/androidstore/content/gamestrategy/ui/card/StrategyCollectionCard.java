/*
 * Shows a collection of strategy items as one card. Unlike the other strategy cards, it extends
 * CardBase directly, so it has no shared header, share button or tap-to-detail handling.
 * createView inflates the collection view, and onBind hands it the whole model.
 */
package com.baidu.androidstore.content.gamestrategy.ui.card;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.content.gamestrategy.ui.widget.StrategyCollectionCardView;

public class StrategyCollectionCard extends CardBase {

	private StrategyCollectionCardView collectionView;

	@Override
	protected View createView(Activity activity, LayoutInflater layoutInflater,
			ViewGroup parent, int viewType) {
		collectionView = (StrategyCollectionCardView) layoutInflater.inflate(
				R.layout.strategy_collection_card_view, null);
		return collectionView;
	}

	@Override
	protected void onBind(CardModel model, ViewGroup parent, int position) {
		// Models of any other type leave the view as last bound.
		if (model != null && model instanceof StrategyCollectionModel) {
			collectionView
					.bindData((StrategyCollectionModel) model);
		}
	}

	@Override
	public CardType getAdapter() {
		return CardType.GAME_STRATEGY_COLLECTION_CARD;
	}

}
