/*
 * Shows one featured app in an AppCardView, with a header button that opens an operation list. The
 * header button reads listKey from the bound TodayBestData, starts OperationListActivity with a
 * fixed title string and 11, and counts the click on the model's adapter. A tap on the card body
 * goes through handleClick with the model's app, and app state changes rebind the whole app view.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.core.model.AppCard;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.OperationListActivity;
import com.baidu.androidstore.ui.cards.views.cardview.AppCardView;

/**
 * A card representing the single app profile
 * 
 */
public class TodayBestCard extends InstallCard {
	public Button headerButton;
	public AppCardView appCard;

	@Override
	protected View createView(Activity activity, LayoutInflater layout,
			ViewGroup root, int pageId) {
		View cardView = layout.inflate(R.layout.card_today_best, root, false);
		headerButton = (Button) cardView.findViewById(R.id.item_header_button);
		appCard = (AppCardView) cardView.findViewById(R.id.appCard);
		headerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast assumes the bound model is a TodayBestData, and the click counter is
				// only raised when the model has an adapter.
				String url = ((TodayBestData) cardInfo).listKey;
				String title = TodayBestCard.this.activity
						.getString(R.string.str_old_timey);
				OperationListActivity.start(TodayBestCard.this.activity, url,
						title, 11);
				if (cardInfo.getAdapter() != null) {
					cardInfo.getAdapter().clickCount++;
				}
			}
		});
		return cardView;
	}

	@Override
	public void onCardApp(String cacheKey, AppState state) {

		if (null != cardInfo && cardInfo instanceof TodayBestData) {
			TodayBestData data = (TodayBestData) cardInfo;
			appCard.bindData(this, data.getApp());
		}
	}

	@Override
	protected void onBind(CardModel data, ViewGroup root, int pageType) {
		if (data instanceof TodayBestData) {
			TodayBestData td = (TodayBestData) data;
			appCard.bindData(this, td.getApp());
		}
	}

	@Override
	public CardType getAdapter() {
		return CardType.TODAY_BEST;
	}

	@Override
	public void getIndex() {
		// cardInfo must be an AppCard, and cardView is the inherited root view passed to the click
		// handler.
		AppInfoOv app = ((AppCard) cardInfo).getApp();
		handleClick(cardView, app, position);
	}
}
