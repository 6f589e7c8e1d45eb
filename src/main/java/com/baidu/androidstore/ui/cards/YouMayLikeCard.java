/*
 * Collection card for recommended apps that stays hidden until YouMayLikeData has cached apps. On
 * bind it starts a one-time load when the cache is empty, copies any cached apps into the model
 * and shows the card. dataListener repeats that copy when a request finishes and refreshes the
 * view if the data is still this card's model. The more button loads the next batch by calling
 * requestData again.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.Logger;

import java.util.List;

/**
 * One card for showing recommended app
 * 
 */
public class YouMayLikeCard extends CollectionCard {
	private View cardRoot;
	/**
	 * Starts as true so that the setCardVisible(false) call in createView takes effect, because
	 * setCardVisible does nothing when the value is unchanged.
	 */
	private boolean cardVisible = true;

	private void requestIfEmpty(YouMayLikeData data) {
		if (data.cachedApps == null || data.cachedApps.size() == 0) {
			setCardVisible(false);
			data.loadOnce(activity, dataListener);
		}
	}

	private boolean applyCachedData(YouMayLikeData data) {
		List<AppInfoOv> cachedList = data.cachedApps;
		if (cachedList != null && cachedList.size() > 0) {
			data.setApps(cachedList);
			setCardVisible(true);
			return true;
		}
		return false;
	}

	@Override
	protected View createView(Activity activity, LayoutInflater inflater,
			ViewGroup root, int pageId) {
		Logger.debug("CardYouMayLike", "inflateView");
		View view = super.createView(activity, inflater, root, pageId);
		moreIcon.setImageResource(R.drawable.ic_switch);
		cardRoot = view;
		// keep the card hidden until data is available
		setCardVisible(false);
		return view;
	}

	public void setCardVisible(boolean visible) {
		if (cardVisible != visible) {
			cardVisible = visible;
			Logger.debug("CardYouMayLike", "setCardVisible:" + visible);
			// A hidden card is made INVISIBLE with a height of 1 rather than removed, and the cast
			// requires the root's layout params to be AbsListView.LayoutParams.
			cardRoot.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			ViewGroup.LayoutParams lp = cardRoot.getLayoutParams();
			((AbsListView.LayoutParams) lp).height = visible ? AbsListView.LayoutParams.WRAP_CONTENT
					: 1;
			cardRoot.requestLayout();
		}
	}

	@Override
	protected void onBind(CardModel data, ViewGroup root, int pageId) {
		Logger.debug("CardYouMayLike",
				"bindData:" + data + " this:" + this.hashCode());
		// requestIfEmpty hides the card and loads only when nothing is cached, and applyCachedData
		// then shows it if apps are present; both run before super.onBind, so the model already
		// holds the apps.
		requestIfEmpty((YouMayLikeData) data);
		applyCachedData((YouMayLikeData) data);
		super.onBind(data, root, pageId);
		moreContainer.setVisibility(View.VISIBLE);
		moreText.setText(activity.getResources().getString(
				R.string.txt_switch));
		// The default title only replaces an empty model title.
		if (TextUtils.isEmpty(((YouMayLikeData) data).getTitle())) {
			titleText.setText(activity.getResources().getString(
					R.string.str_you_may_like));
		}
	}

	@Override
	public CardType getAdapter() {
		return CardType.YOU_MAY_LIKE;
	}

	@Override
	public void onMoreClicked() {
		YouMayLikeData cardData = (YouMayLikeData) cardInfo;
		cardData.requestData(activity, dataListener);
		if (cardInfo.getAdapter() != null) {
			cardInfo.getAdapter().clickCount++;
		}
	}

	YouMayLikeListener dataListener = new YouMayLikeListener() {

		@Override
		public void onDataReady(YouMayLikeData data) {
			// The identity check ignores results for a model this card is no longer bound to, for
			// example after the view was rebound to another YouMayLikeData.
			if (data == cardInfo && applyCachedData(data) ) {
				refreshView();
			}
		}

	};
}
