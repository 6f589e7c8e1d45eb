/*
 * Drives a slider of banner images. The inflated root is itself the BannerSliderCardView, and
 * onBind hands it the banner list. A tap on a banner opens its page through PageJumper and then
 * records the click. A record is written only when a cardInfo is bound with extra 3001; a fixed
 * constant and the banner's serial then go to ActionDataManager.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.model.BannerInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.cards.views.cardview.BannerClickListener;
import com.baidu.androidstore.ui.cards.views.cardview.BannerSliderCardView;
import com.baidu.androidstore.ui.jump.PageJumper;

public class BannerSliderCard extends CardBase {

	private BannerSliderCardView bannerSliderView;

	@Override
	public View createView(Activity activity, LayoutInflater inflater, ViewGroup parent, int type) {
		View view = inflater.inflate(R.layout.banner_slide_card_view, parent, false);
		// The cast relies on the layout's root element being a BannerSliderCardView.
		this.bannerSliderView = (BannerSliderCardView) view;

		bannerSliderView.setOnBigBannerClickListener(new BannerClickListener() {

			@Override
			public void onBannerClick(View view, BannerInfoOv info, int index) {
				// The jump runs first and tracking second. The values -1 and the tapped banner's
				// index are passed unchanged to jumpToBanner.
				PageJumper.jumpToBanner(BannerSliderCard.this.activity, info, -1, index);
				trackBannerClick(info);
			}
		});

		return view;
	}

	@Override
	public void onBind(CardModel info, ViewGroup parent, int position) {
		if (info instanceof BannerSliderCardData && bannerSliderView != null) {
			BannerSliderCardData data = (BannerSliderCardData) info;
			bannerSliderView.setDataSet(data.banners);
		}
	}

	private void trackBannerClick(BannerInfoOv info) {
		// Taps made before any bind have no cardInfo and are not recorded.
		if (cardInfo != null) {
			Context context = StoreApplication.getAppContext();
			if (cardInfo.getExtra() == 3001) {
                ActionDataManager.setString(context,
						68131261,
						info.getSerial());
			}
		}
	}

	@Override
	public boolean getCard() {
		return false;
	}

	@Override
	public CardType getAdapter() {
		return CardType.SLIDER_IMAGE_BANNER;
	}
}
