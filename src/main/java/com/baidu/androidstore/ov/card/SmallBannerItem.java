/*
 * One small banner entry used inside MultiSmallBannerCard, carrying just a normalised icon URL.
 */
package com.baidu.androidstore.ov.card;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

public class SmallBannerItem extends CardItem {

    public String icon;

    @Override
    public boolean isParsable(Context context, JsonObject jsonObject) throws JsonException {
        if (!super.isParsable(context, jsonObject)) return false;

        icon = DeviceUtils.normalizeUrl(jsonObject.getStringValue("icon"));
        // An empty "icon" falls back to the "img" field, so either key can supply the picture.
        if (TextUtils.isEmpty(icon)) {
            icon = DeviceUtils.normalizeUrl(jsonObject.getStringValue("img"));
        }

        return true;
    }
}
