/*
 * Shows a single image banner from an ImageBannerInfo and, through getIndex, handles its tap.
 * Unless UpgradeHelper shows an upgrade hint instead, the tap jumps to the model's target and
 * updates the card's click statistics.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.upgrade.UpgradeHelper;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class ImageBannerCard extends CardBase {

	private RecyclingImageView bannerImage;

	@Override
	protected View createView(Activity activity, LayoutInflater inflater,
			ViewGroup parent, int position) {

		View rootView = inflater.inflate(R.layout.card_image_banner, parent, false);
		bannerImage = (RecyclingImageView) rootView.findViewById(R.id.img_banner);
		// The image view itself is returned as the card's view, so the inflated root serves only
		// for the lookup.
		return bannerImage;
	}

	@Override
	protected void onBind(CardModel cardModel, ViewGroup parent, int position) {
		// A model of another type leaves the previously loaded image in place.
		if (!(cardModel instanceof ImageBannerInfo)) return;

		final ImageBannerInfo bannerInfo = (ImageBannerInfo) cardModel;

		final String url = bannerInfo.imageUrl;
		bannerImage.setImageUrlDiskCachedWhenSized(url);
	}

	@Override
	public CardType getAdapter() {
		return CardType.IMAGE_BANNER;
	}

	@Override
	public void getIndex() {
		if (!UpgradeHelper.tryShowUpgradeHint(activity, 12)) {
			jumpToPage(cardInfo.getJumpInfo());
			if (cardInfo.getJumpInfo() == null) {
				return;
			}

			CardStatInfo info = cardInfo.getAdapter();
			if (info == null) {
				return;
			}

			// A detail entry is recorded only for jump type 1, while clickCount grows for every
			// tap that gets past both null checks.
			if (cardInfo.getJumpInfo().type == 1) {
				info.recordDetailByName(cardInfo.getJumpInfo().serial, cardInfo.getJumpInfo().fromCache, position);
	        }
			info.clickCount++;
		}
	}

}
