/*
 * Shows an article inside the common strategy card frame: the base class inflates the frame and
 * asks deactivate for the content view, and each bind fills the shared header before handing the
 * overview to the article view.
 */
package com.baidu.androidstore.content.gamestrategy.ui.card;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.content.gamestrategy.ui.widget.StrategyArticleCardView;
import com.baidu.androidstore.player.MediaPlayerWrapper;

public class StrategyArticleCard extends StrategyBaseCard {

	private StrategyArticleCardView articleView;

	@Override
	public CardType getAdapter() {
		return CardType.GAME_STRATEGY_ARTICLE_CARD;
	}

	@Override
	protected View deactivate() {
		articleView = (StrategyArticleCardView) activity.getLayoutInflater()
				.inflate(R.layout.strategy_article_card_view, null);
		return articleView;
	}

	/**
	 * Runs after the detail page is launched; releasing the shared player stops any video still
	 * playing in the list.
	 */
	@Override
	public void getPriority() {
		super.getPriority();
		MediaPlayerWrapper.releaseInstance();
	}

	@Override
	protected void onBind(CardModel model, ViewGroup parent, int position) {
		super.onBind(model, parent, position);
		if (model instanceof StrategyArticleModel) {
			articleView.bindCard(((StrategyArticleModel) model).overview);
		}
	}

}
