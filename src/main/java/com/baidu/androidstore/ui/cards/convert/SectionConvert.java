/*
 * Turns a section result into a card model for display. A banner section of type "banners" becomes
 * a slider card, and one of type "ops" or "gifts" becomes a grid card with one item per banner. An
 * app section becomes an app grid card, and each kind of card gets its own extra code. Any other
 * input, or a banner section of another type, returns null.
 */
package com.baidu.androidstore.ui.cards.convert;

import android.text.Html;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.model.BannerInfoOv;
import com.baidu.androidstore.ui.cards.AppGridCardData;
import com.baidu.androidstore.ui.cards.BannerGridData;
import com.baidu.androidstore.ui.cards.BannerSliderCardData;
import com.baidu.androidstore.ui.cards.views.cardview.GridItem;
import com.baidu.androidstore.user.ui.AppSection;
import com.baidu.androidstore.user.ui.BannerSection;

import java.util.ArrayList;

public class SectionConvert implements CardCreator {

    @Override
    public CardModel createCardInfo(Object result) {
        // Stays null when no branch matches, so callers get null for unsupported input.
        CardModel card = null;
        if (result instanceof BannerSection) {
            BannerSection bannersSec = (BannerSection) result;
            if ("banners".equals(bannersSec.type)) {
                BannerSliderCardData cardData = new BannerSliderCardData();
                // A null title stays null instead of being passed to Html.fromHtml.
                cardData.title = bannersSec.title != null ? Html.fromHtml(bannersSec.title) : null;
                cardData.banners = bannersSec.banners;
                cardData.setExtra(3001);
                card = cardData;
            } else if ("ops".equals(bannersSec.type) || "gifts".equals(bannersSec.type)) {
                BannerGridData cardData = new BannerGridData();
                cardData.title = bannersSec.title != null ? Html.fromHtml(bannersSec.title) : null;
                cardData.items = new ArrayList<GridItem>();
                // Only "ops" or "gifts" reach here, so the else branch means "gifts" and sets
                // 3004.
                if ("ops".equals(bannersSec.type)) {
                	cardData.setExtra(3002);
                } else {
                	cardData.setExtra(3004);
                }
                // Builds one grid item per banner, in the banners' order.
                for (BannerInfoOv banner : bannersSec.banners) {
                    GridItem item = new GridItem();
                    item.iconUrl = banner.getIconUrl();
                    item.name = Html.fromHtml(banner.getName());
                    item.cornerLabel = banner.getSubscript();
                    // The item's tag holds the source banner object.
                    item.tag = banner;
                    cardData.items.add(item);
                }
                card = cardData;
            }
        } else if (result instanceof AppSection) {
            AppSection appsSec = (AppSection) result;
            AppGridCardData cardData = new AppGridCardData();
            cardData.setTitle(appsSec.title != null ? Html.fromHtml(appsSec.title) : null);
            cardData.setApps(appsSec.apps);
            cardData.setExtra(3003);
            card = cardData;
        }
        return card;
    }
}
