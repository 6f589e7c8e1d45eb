/*
 * Model for a single store card, copied field by field from a StoreInfoCard, with the store id
 * becoming packageName. A source without app info yields null, so every built model has a non-null
 * appInfo. statExposure relies on this when it records two exposures, one under packageName and
 * one under the app's package id.
 */
package com.baidu.androidstore.content.store.ui.card;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.content.store.cards.StoreInfoCard;
import com.baidu.androidstore.model.AppInfoOv;

public class SingleStoreCardData extends CardModel implements CardCreator {

    public String packageName;

    public String title;

    public String description;

    public AppInfoOv appInfo;

    public String image;

    public String icon;

    public String author;

    @Override
    public CardType getCardType() {
        return CardType.SINGLE_STORE_CARD;
    }

    @Override
    public CardModel createCardInfo(Object source) {
        if (source instanceof StoreInfoCard) {
            StoreInfoCard info = (StoreInfoCard) source;
            SingleStoreCardData card = new SingleStoreCardData();
            card.packageName = info.storeId;
            card.title = info.name;
            card.image = info.image;
            card.description = info.description;
            card.icon = info.icon;
            card.author = info.author;
            card.appInfo = info.appInfo;
            // Same fixed index constant as ListStoreCardData.
            card.setIndex(1835008);
            // The model is filled in before this check but is discarded when appInfo is null.
            if (card.appInfo != null) {
                return card;
            }
        }
        return null;
    }

    @Override
    public void statExposure() {
        super.statExposure();
        CardStatInfo adapter = getAdapter();
        if (adapter != null) {
            adapter.recordExposureByName(packageName, appInfo.needsUpdate, getType());
            adapter.recordExposureByName(appInfo.getPackageId(), appInfo.needsUpdate, getType());
        }
    }
}
