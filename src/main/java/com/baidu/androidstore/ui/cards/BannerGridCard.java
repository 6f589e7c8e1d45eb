/*
 * Renders a titled grid of items from BannerGridData and turns taps on banner items into page
 * jumps plus click statistics. createView inflates the grid layout, keeps it in gridView and wires
 * the item click listener, and onBind later fills that same view, so createView has to run first.
 * Only items whose tag is a BannerInfoOv react to a tap; items with any other tag do nothing.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.model.BannerInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.cards.views.cardview.GridItem;
import com.baidu.androidstore.ui.cards.views.cardview.SimpleGridCardView;
import com.baidu.androidstore.ui.jump.PageJumper;

public class BannerGridCard extends CardBase {
	private SimpleGridCardView gridView;

	@Override
	public CardType getAdapter() {
		return CardType.SIMPLE_GRID_CARD;
	}

	@Override
	public View createView(Activity activity, LayoutInflater inflater,
			ViewGroup root, int pageId) {
		View view = inflater
				.inflate(R.layout.simple_grid_card_view, root, false);
		gridView = (SimpleGridCardView) view;
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped item is looked up through the adapter by position, and that same
				// position is handed on to the jump call.
				GridItem item = (GridItem) parent.getAdapter().getItem(position);
				Object banner = item.tag;
				if (banner instanceof BannerInfoOv) {
					BannerInfoOv data = (BannerInfoOv) banner;
					PageJumper.jumpToBanner(BannerGridCard.this.activity, data, -1, position);
					trackBannerClick(data);
				}
			}
		});
		return view;
	}

	@Override
	public void onBind(CardModel data, ViewGroup root, int pageId) {
		// The gridView null check covers a bind that arrives before createView; models of any
		// other type leave the view unchanged.
		if (data instanceof BannerGridData && gridView != null) {
			BannerGridData cardData = (BannerGridData) data;
			gridView.setTitle(cardData.title);
			gridView.setDataSet(cardData.items);
		}
	}

	/**
	 * What is recorded depends on the model's extra value: 3002 records the banner serial, 3004
	 * records the banner name, and any other value or a null cardInfo records nothing.
	 */
	private void trackBannerClick(BannerInfoOv banner) {
		if (cardInfo != null) {
			Context context = StoreApplication.getAppContext();
			int bannerType = cardInfo.getExtra();
			if (bannerType == 3002) {
				ActionDataManager.setString(
						context,
						68131262,
						banner.getSerial());
			} else if (bannerType == 3004) {
				ActionDataManager.setString(
						context,
						68131265,
						banner.getName());
			}
		}
	}
}
