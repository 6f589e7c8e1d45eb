/*
 * Builds the frame that the article, gif and video strategy cards extend. createView inflates a
 * common layout, wires the tappable views to this card and inserts the subclass view from
 * deactivate into the content container. onBind fills lead text, counts, title, hot flag and share
 * button from the overview in a StrategyCardModel. A share tap opens a share sheet and records the
 * result; any other tap opens the detail page, reading getJumpInfo first and then calling the
 * getPriority hook so subclasses can stop playback.
 */
package com.baidu.androidstore.content.gamestrategy.ui.card;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyBaseCardOv;
import com.baidu.androidstore.content.gamestrategy.ui.GameStrategyDetailActivity;
import com.baidu.androidstore.model.ColorTag;
import com.baidu.androidstore.share.ShareCallback;
import com.baidu.androidstore.share.ShareController;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.RotateTextView;

public abstract class StrategyBaseCard extends CardBase implements
		View.OnClickListener,ShareCallback{

	protected TextView leadView;
	protected TextView pvView;
	protected TextView titleView;
	protected TextView likeCountView;
	protected ViewGroup contentContainer;
	protected View bottomView;
	protected TextView commentCountView;
	protected RotateTextView hotFlagView;
	protected View shareButton;
	protected StrategyBaseCardOv model;
	private ShareController shareHelper;

	@Override
	protected final View createView(Activity activity, LayoutInflater inflater, ViewGroup container, int viewType) {
		// activity must be set before bindViews, because bindViews calls deactivate and subclasses
		// build their content view from activity.
		this.activity = activity;
		View rootView = inflater.inflate(R.layout.card_game_strategy_base, null);
		bindViews(rootView);
		return rootView;
	}

	@Override
	protected void onBind(CardModel model, ViewGroup parent, int position) {
		// Any other model returns before this.model is replaced, so the views and the model used
		// by clicks stay as last bound.
		if(model instanceof StrategyCardModel!=false){}else{return;}
		this.model = ((StrategyCardModel)model).overview;
		final String leadText;
		if (!TextUtils.isEmpty(this.model.getPreface())) {
			leadText = this.model.getPreface();
			leadView.setText(leadText);
			leadView.setVisibility(View.VISIBLE);
		} else {
			leadView.setVisibility(View.GONE);
		}
		final String readCount = String.valueOf(this.model.getReadCount());
		pvView.setText(readCount);
		final String voteCount = String.valueOf(this.model.getVoteCount());
		likeCountView.setText(voteCount);
		titleView.setText(this.model.getTitle());
		// A zero comment count shows blank text rather than 0; for example, 12 comments show as
		// 12.
		String commentCountText = "";
		if (this.model.getCommentCount() != 0){
			commentCountText = String.valueOf(this.model.getCommentCount());
		}
		commentCountView.setText(commentCountText);
		// the first tag with style 0 is shown as the hot flag
		ColorTag tagModel = null;
		for (ColorTag tag : ColorTag.parseTags(this.model.getExt2())) {
			if(tag.style==0){
				tagModel=tag;
				break;
			}
		}
		// If no parsed tag has style 0 the flag is hidden, so a recycled card never keeps a
		// previous model's flag.
		if (tagModel != null) {
			hotFlagView.setVisibility(View.VISIBLE);
			hotFlagView.setTextAndRefresh(tagModel.text);
			hotFlagView.setFlagBackground(tagModel.color);
		} else {
			hotFlagView.setVisibility(View.GONE);
		}
		// Visibility is recomputed on every bind, so a recycled card does not keep the last
		// model's share state.
		shareButton.setVisibility(StrategyBaseCardOv.isValidCard(this.model)?View.VISIBLE:View.GONE);
	}

	// supplies the view placed first in the content container
	abstract protected View deactivate();

	private void bindViews(View rootView) {
		leadView = (TextView) rootView.findViewById(R.id.lead_view);
		pvView = (TextView) rootView.findViewById(R.id.pv_view);
		titleView = (TextView) rootView.findViewById(R.id.title);
		likeCountView = (TextView) rootView.findViewById(R.id.likecount_view);
		contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
		bottomView = rootView.findViewById(R.id.bottom);
		commentCountView = (TextView) rootView.findViewById(R.id.commentcount_view);
		shareButton = rootView.findViewById(R.id.share_btn);
		hotFlagView = (RotateTextView) rootView.findViewById(R.id.hot_flag);
		hotFlagView.setDegrees(315);
		hotFlagView.setVisibility(View.GONE);
		leadView.setOnClickListener(this);
		pvView.setOnClickListener(this);
		titleView.setOnClickListener(this);
		likeCountView.setOnClickListener(this);
		bottomView.setOnClickListener(this);
		// The root view is also a listener, so taps on it go to the detail branch of onClick, like
		// taps on the text views.
		rootView.setOnClickListener(this);
		rootView.findViewById(R.id.bottom_container).setOnClickListener(this);
		shareButton.setOnClickListener(this);
		UiUtils2.adjustHeightOnLayout(16, 9, contentContainer);
		contentContainer.addView(deactivate(), 0);
	}

	@Override
	public void destoryView() {
		super.destoryView();
		if (shareHelper != null) {
			shareHelper.release();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_btn:
			hasManagerSet();
			break;
		default:
			clearManager();
			break;
		}
	}

	/**
	 * Creates the share controller on the first share tap and reuses it afterwards; nothing is
	 * shown when no model is bound or it has no share info.
	 */
	private void hasManagerSet() {
		if (shareHelper == null) {
			shareHelper = new ShareController(
					activity, 3);
			shareHelper.setCallback(this);
		}
		if (model != null && model.getShareInfo() != null) {
			ActionDataManager.setString(activity, 68131410,
					model.getAccessoryId());
			shareHelper.setShareInfo(model.getShareInfo());
			shareHelper.show();
		}
	}

	@Override
	public void onShareResult(boolean success, int type, String error) {
		if (success) {
			ActionDataManager.setString(activity, 68131412,
					model.getAccessoryId());
		} else {
			ActionDataManager.setString(activity, 68131414,
					error);
		}
	}

	private void clearManager() {
		if (model != null) {
			// getJumpInfo is evaluated as an argument before getPriority runs, so a video card
			// reports its playing state before getPriority resets its player.
			GameStrategyDetailActivity.launch(activity,
					model.getAccessoryIdValue(), getJumpInfo());
			getPriority();
			// The statistic id depends on whether the card sits in MainActivity or in another
			// activity.
			if(activity instanceof MainActivity!=false){
				ActionDataManager.setString(activity, 68131377,
						model.getAccessoryIdValue());
			}else{
				ActionDataManager.setString(activity, 68131367, model.getAccessoryIdValue());
			}
		}else{
			Logger.log("not bind data yet");
		}
	}

	/**
	 * Hook run after the detail page is launched; empty here, overridden by subclasses to stop or
	 * release playback.
	 */
	public void getPriority() {
	}

	/**
	 * Extra flag passed to the detail launch; false unless a subclass overrides it.
	 */
	public boolean getJumpInfo() {
		return false;
	}
}
