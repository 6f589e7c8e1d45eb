/*
 * Shows a playable video in the common strategy card frame, keeping play state on the model so it
 * survives view recycling. deactivate creates the card's VideoPlayView once, and onBind sends it
 * the thumbnail, source, time and doc id, then syncs it with the model. Thumb callbacks update
 * model.playing, record a play statistic, and keep an EventBus subscription on while the thumbnail
 * is hidden. On a detail launch, getJumpInfo passes the playing state and getPriority then resets
 * this player or releases the shared one.
 */
package com.baidu.androidstore.content.gamestrategy.ui.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyBaseCardOv;
import com.baidu.androidstore.content.gamestrategy.ui.helper.CardEvent;
import com.baidu.androidstore.content.gamestrategy.ui.widget.ThumbListener;
import com.baidu.androidstore.content.gamestrategy.ui.widget.VideoPlayView;
import com.baidu.androidstore.player.MediaPlayerWrapper;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StrategyVideoCard extends StrategyBaseCard implements
		ThumbListener {

	private VideoPlayView playView;
	private StrategyVideoModel videoModel;
	/**
	 * Guards EventBus registration so register and unregister each run once per change, since
	 * EventBus rejects registering the same subscriber twice.
	 */
	private boolean listening = false;

	@Override
	public CardType getAdapter() {
		return CardType.GAME_STRATEGY_VIDEO_CARD;
	}

	@Override
	public boolean getJumpInfo() {
		return playView != null && playView.getVideoView() != null
				&& playView.getVideoView().isPlaying();
	}

	@Override
	public void getPriority() {
		if (playView != null) {
			if (playView.getVideoView() != null
					&& playView.getVideoView().isPlaying()) {
				Logger.debug("GameStrategyVideoCard",
						"this card has video playing, reset cover and continue play");
				playView.reset(false, false);
				playView.releaseVideoView();
			} else {
				Logger.debug("GameStrategyVideoCard",
						"this card no video playing, tell player view release other playing");
				MediaPlayerWrapper.releaseInstance();
			}
		}
	}

	@Override
	public void destoryView() {
		Logger.debug("GameStrategyVideoCard", "destroyView");
		super.destoryView();
		// Unregisters from EventBus so the bus no longer holds this card after its view is
		// destroyed.
		getExtra();
	}

	@Override
	public void activate() {
		if (playView != null) {
			Logger.debug("GameStrategyVideoCard", "onLeave pos:" + getPosition());
			if(playView.getVideoView() != null){
				if (playView.getVideoView().getMode() == 0) {
					Logger.debug("GameStrategyVideoCard", "onLeave pos:"
							+ getPosition() + " window mode reset PlayView");
					playView.reset(true, true);
				}
			}
		}
	}

	@Override
	protected void onBind(CardModel model, ViewGroup parent, int position) {
		super.onBind(model, parent, position);
		if (model instanceof StrategyVideoModel) {
			videoModel = (StrategyVideoModel) model;
			StrategyBaseCardOv ov = videoModel.overview;
			if (ov != null) {
				playView.setThumbUrl(ov.getImageUrl());
				playView.setPlayUrl(ov.getSource());
				playView.setPlayTime(ov.getTime());
				playView.setDocId(ov.getAccessoryIdValue());
				// checkModelState must run before viewHash is overwritten, because it compares the
				// hash from the previous bind with this card's view.
				checkModelState(videoModel);
				videoModel.viewHash = playView.hashCode();
			}
		}
	}

	/**
	 * Syncs the view with a model last bound to a different view. A playing model restores the
	 * view as playing, and a stopped model whose view is in playback shows the thumbnail. If the
	 * model still holds this view's hash, the view already matches and nothing changes.
	 */
	private void checkModelState(StrategyVideoModel model) {
		if (model.viewHash == playView.hashCode()) {
			Logger.trace("GameStrategyVideoCard",
					"checkModelAndViewState bind PlayView hashcode not changed, ignore");
			return;
		}
		if (model.playing) {
			if (playView.getVideoView() == null
					|| !playView.getVideoView().isPlaying()) {
				Logger.trace(
						"GameStrategyVideoCard",
						"checkModelAndViewState model playing, view not playing, make view playing, model:"
								+ model.hashCode());
				playView.restoreAsPlaying();
			}
		} else {
			if (playView.getVideoView() != null
					&& playView.getVideoView().isInPlaybackState()) {
				Logger.trace(
						"GameStrategyVideoCard",
						"checkModelAndViewState model not playing, view playing, make view not playing, model:"
								+ model.hashCode());
				playView.showThumb();
			}
		}
	}

	@Override
	protected View deactivate() {
		getName();
		return playView;
	}

	private void getName() {
		if (playView == null) {
			Logger.debug("GameStrategyVideoCard",
					"initPlayView VideoCard:" + hashCode() + " position:"
							+ getPosition());
			playView = new VideoPlayView(activity);
			playView.setOnThumbListener(this);
		}
	}

	/**
	 * Returns an empty string when no model or overview is bound, which makes onThumbHidden skip
	 * its statistic.
	 */
	public String getDocId() {
		if (videoModel != null) {
			if (videoModel.overview != null) {
				return videoModel.overview.getAccessoryIdValue();
			}
		}
		return "";
	}

	@Override
	public void onThumbShown() {
		titleView.setVisibility(View.VISIBLE);
		// The hash check ignores callbacks for a model that has since been bound to another card's
		// view.
		if (playView != null && videoModel.viewHash == playView.hashCode()) {
			if (videoModel.playing) {
				Logger.trace("GameStrategyVideoCard", "setModel Playing false:"
						+ videoModel.hashCode());
				videoModel.playing = false;
			}
		} else {
			Logger.trace("GameStrategyVideoCard", "onThumbShow, but model detached");
		}
		getExtra();
	}

	public void getExtra() {
		if (listening) {
			Logger.debug("GameStrategyVideoCard", "stopListenGifPlay");
			EventBus.getDefault().unregister(this);
			listening = false;
		}
	}

	public void startListenGifPlay() {
		if (!listening) {
			Logger.debug("GameStrategyVideoCard", "startListenGifPlay");
			EventBus.getDefault().register(this);
			listening = true;
		}
	}

	@Override
	public void onThumbHidden() {
		titleView.setVisibility(View.GONE);
		// Only a change from not playing to playing records a statistic, so repeated hide
		// callbacks count one play.
		if (playView != null && videoModel.viewHash == playView.hashCode()) {
			if (!videoModel.playing) {
				videoModel.playing = true;
				Logger.trace("GameStrategyVideoCard", "setModel playing true model:"
						+ videoModel.hashCode());
				String docId = getDocId();
				if (!TextUtils.isEmpty(docId)) {
					// cards shown in a tab list and in a detail list report different statistics
					if (getCardType().getAdapter() != null) {
						Logger.debug("VideoStat",
								"stat ID_STRATEGY_VIDEO_PLAY_IN_TAB_LIST:"
										+ docId);
						ActionDataManager.setString(activity,
								68131382,
								docId);
					} else {
						Logger.debug("VideoStat",
								"stat ID_STRATEGY_VIDEO_PLAY_IN_DETAIL_LIST:"
										+ docId);
						ActionDataManager.setString(activity,
								68131383,
								docId);
					}
				}
			}
		} else {
			Logger.trace("GameStrategyVideoCard", "onThumbHide, but model detached");
		}
		// Listening starts while the thumbnail is hidden, so a CardEvent can release the shared
		// player during playback.
		startListenGifPlay();
	}

	/**
	 * Delivered on the main thread; only events with position 0 release the shared player.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(CardEvent event) {
		if (event.getPosition() == 0) {
			Logger.debug("GameStrategyVideoCard", "Gif play event");
			MediaPlayerWrapper.releaseInstance();
		}
	}

}
