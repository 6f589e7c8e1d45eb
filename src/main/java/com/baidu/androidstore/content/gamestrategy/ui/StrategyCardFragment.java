/*
 * Home card list fragment for the strategy tab that adds view statistics to the parent's card
 * list. The parent's card-prepared listener is wrapped, so each StrategyCardModel's overview also
 * goes to a counting batcher. The batcher's callbacks record the card count and each card's id
 * with its position. onPageStart records the start time and creates the batcher if needed.
 * onPageEnd releases the shared media player, logs the time spent and flushes the batcher.
 */
package com.baidu.androidstore.content.gamestrategy.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.cards.core.datasource.CardPreparedListener;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.content.gamestrategy.batch.Collector;
import com.baidu.androidstore.content.gamestrategy.batch.CountListener;
import com.baidu.androidstore.content.gamestrategy.batch.CountingBatcher;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyBaseCardOv;
import com.baidu.androidstore.content.gamestrategy.ui.card.StrategyCardModel;
import com.baidu.androidstore.player.MediaPlayerWrapper;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.fragment.HomeCardListFragment;

public class StrategyCardFragment extends HomeCardListFragment { // 攻略
	/**
	 * Created by whichever of onPageStart or onCreateView runs first. The wrapped prepare listener
	 * reads it.
	 */
	volatile Collector<StrategyBaseCardOv> cardLoader;
	private CountListener<StrategyBaseCardOv> loadListener = new CountListener<StrategyBaseCardOv>() {
		@Override
		public void onTotal(int count) {
			ActionDataManager.addInt(context, 68131356, count); // 统计攻略列表页展示卡片数量
		}

		@Override
		public void onItem(StrategyBaseCardOv ov, int position) {
			if (ov != null) { // 统计攻略卡片展示ID
				ActionDataManager.setString(getContext(), 68131392, "" + ov.getAccessoryIdValue() + "_" + position);
			}
		}
	};
	private long startTime;

	@Override
	public void onPageStart() {
		super.onPageStart();
		if (cardLoader == null) {
			cardLoader = new CountingBatcher<StrategyBaseCardOv>(loadListener);
		}
		startTime = System.currentTimeMillis();
		ActionDataManager.putInt(getContext(), 82331542);
	}

	@Override
	public void onPageEnd() {
		super.onPageEnd();
		MediaPlayerWrapper.releaseInstance();
		ActionDataManager.putLong(context, 68131355, System.currentTimeMillis() - startTime);
		if (cardLoader != null) {
			cardLoader.flush();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Puts the empty-view helper in the connected state and clears any pending reload before
		// returning the parent's view.
		emptyViewHelper.onNetworkStateChanged(true);
		reloadPending = false;
		if (cardLoader == null) {
			cardLoader = new CountingBatcher<StrategyBaseCardOv>(loadListener);
		}
		return v;
	}

	@Override
	public CardPreparedListener onCardPrepared(final CardPreparedListener listener) {
		return new CardPreparedListener() {
			@Override
			public void onCardPrepared(CardModel card) {
				// The parent's listener runs first. Only StrategyCardModel cards are then queued
				// for statistics; other card types are not.
				listener.onCardPrepared(card);
				if (card instanceof StrategyCardModel) {
					cardLoader.add(((StrategyCardModel) card).overview);
				}
			}
		};
	}
}
