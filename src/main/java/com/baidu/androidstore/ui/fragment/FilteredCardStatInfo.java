/*
 * Records exposure statistics for lock-screen app and wallpaper cards, which prepareCardStat gives
 * one instance each. An exposure reaches the base CardStatInfo only when the card's tag set holds
 * the app's package id; other apps are not counted.
 */
package com.baidu.androidstore.ui.fragment;

import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.cards.base.TaggedCard;

class FilteredCardStatInfo extends CardStatInfo {
    final HomeCardListFragment fragment;
    final CardModel cardModel;

    FilteredCardStatInfo(HomeCardListFragment fragment, String jumpType, CardModel cardModel) {
        super(jumpType);
        this.fragment = fragment;
        this.cardModel = cardModel;
    }

    @Override
    public void recordExposure(AppInfoOv instance, int pos) {
        // The card model must implement TaggedCard, because the cast is made on every exposure.
        if (((TaggedCard) cardModel).hasTag(instance.getPackageId())) {
            super.recordExposure(instance, pos);
        }
    }
}
