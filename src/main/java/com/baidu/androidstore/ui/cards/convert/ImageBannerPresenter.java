package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.model.JumpInfo;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.ov.card.SingleImageCard;
import com.baidu.androidstore.ui.cards.ImageBannerInfo;

public class ImageBannerPresenter implements CardCreator {
	
	@Override
	public CardModel createCardInfo(Object object) {
		// A plain String is used as the image URL. A SingleImageCard also supplies a jump target.
		// Other input gives null.
		if (object instanceof String)
			return convert((String)object);
		else if (object instanceof SingleImageCard)
			return convert((SingleImageCard)object);
		return null;
	}

	public ImageBannerInfo convert(SingleImageCard banner) {
		ImageBannerInfo imageBannerInfo = new ImageBannerInfo();
		imageBannerInfo.imageUrl = banner.image;
		imageBannerInfo.setJumpInfo(JumpInfo.from(banner));
		return imageBannerInfo;
	}
	
	/**
	 * A banner built from a bare URL gets no jump info.
	 */
	public ImageBannerInfo convert(String bannerImage) {
		ImageBannerInfo banner = new ImageBannerInfo();
		banner.imageUrl = bannerImage;
		return banner;
	}
}
