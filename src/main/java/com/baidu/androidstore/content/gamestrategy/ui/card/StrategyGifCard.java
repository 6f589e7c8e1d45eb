/*
 * Shows an animated item inside the common strategy card frame, using a GifPlayView created once
 * per card in deactivate. activate stops playback that is running, and opening the detail page
 * stops the gif and releases the shared media player.
 */
package com.baidu.androidstore.content.gamestrategy.ui.card;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.content.gamestrategy.ui.widget.GifPlayView;
import com.baidu.androidstore.player.MediaPlayerWrapper;

public class StrategyGifCard extends StrategyBaseCard implements
		View.OnClickListener {

	private GifPlayView gifView;

	@Override
	public CardType getAdapter() {
		return CardType.GAME_STRATEGY_GIF_CARD;
	}

	@Override
	protected View deactivate() {
		initGifView();
		return gifView;
	}

	private void initGifView() {
		if (gifView == null) {
			gifView = new GifPlayView(activity);
		}
	}

	@Override
	public void activate() {
		if (gifView.isPlaying()) {
			gifView.stopPlay();
		}
	}

	@Override
	public void getPriority() {
		gifView.stopPlay();
		MediaPlayerWrapper.releaseInstance();
	}

	@Override
	protected void onBind(CardModel model, ViewGroup parent, int position) {
		super.onBind(model, parent, position);
		if (model instanceof StrategyGifModel) {
			StrategyGifModel gm = (StrategyGifModel) model;
			gifView.setData(gm.overview);
		}
	}

}
