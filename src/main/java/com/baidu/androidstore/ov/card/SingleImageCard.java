/*
 * Card holding a single normalised image URL; it reports success whatever the base check returns
 * and whether or not "img" is present.
 */
package com.baidu.androidstore.ov.card;

import android.content.Context;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

public class SingleImageCard extends CardItem {
    public String image;

    @Override
    public boolean isParsable(Context context, JsonObject jsonObject) throws JsonException {
        super.isParsable(context, jsonObject);
        image = DeviceUtils.normalizeUrl(jsonObject.getStringValue("img"));
        return true;
    }
}
