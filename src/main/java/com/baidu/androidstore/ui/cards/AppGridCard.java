/*
 * Shows a titled grid of apps backed by a CollectionAdapter that receives this card for its item
 * callbacks. onBind copies the AppGridCardData title and app list into the views. Install actions
 * and item jumps go through the InstallCard base. For cards whose extra is 3003, each of these
 * also sends a fixed constant and the app's package id to ActionDataManager.setString.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.view.InstallButton;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.appstatus.AppStatusHandler;
import com.baidu.androidstore.ui.cards.views.adapter.CollectionAdapter;

public class AppGridCard extends InstallCard {

    private TextView titleText;
    private GridView gridView;
    private CollectionAdapter gridAdapter;

	/**
	 * Uses the inherited activity field, not createView's parameter. The adapter is attached once
	 * here, and later binds only replace its app list.
	 */
	private void initViews(View content) {
		titleText = (TextView) content.findViewById(R.id.grid_card_title);
		gridView = (GridView) content.findViewById(R.id.grid_card_content);
		gridAdapter = new CollectionAdapter(activity, this, R.layout.apps_grid_card_item_view);
		gridView.setAdapter(gridAdapter);
	}

	@Override
	public View createView(Activity activity, LayoutInflater inflater, ViewGroup parent, int type) {
		View view = inflater.inflate(R.layout.apps_grid_card_view, parent, false);
		initViews(view);
		return view;
	}

	@Override
	public void onBind(CardModel info, ViewGroup parent, int position) {
		if (info instanceof AppGridCardData) {
			final AppGridCardData data = (AppGridCardData) info;
			titleText.setText(data.getTitle());
			gridAdapter.setApps(data.getApps());
		}
	}

	@Override
	public void performAction(InstallButton button, AppInfoOv app, int actionType) {
		Context context = StoreApplication.getAppContext();
		// The record is written before the base action runs, and only when
		// AppStatusHandler.canOperate accepts the app's current state. The base action runs in
		// every case.
		if (cardInfo.getExtra() == 3003) {
			if (AppStatusHandler.canOperate(app.getState())) {
				ActionDataManager.setString(context,
                        68131264,
						app.getPackageId());
			}
		}
		super.performAction(button, app, actionType);
	}

    @Override
    public void startJump(View itemView, AppInfoOv app, int i) {
        // The order is reversed here: the base jump runs first, and the 3003 record follows with
        // no state check.
        super.startJump(itemView, app, i);
        Context context = StoreApplication.getAppContext();
        if (cardInfo.getExtra() == 3003) {
            ActionDataManager.setString(context,
                    68131263,
                    app.getPackageId());
        }
    }

    @Override
	public CardType getAdapter() {
		return CardType.APPS_GRID_CARD;
	}

}
