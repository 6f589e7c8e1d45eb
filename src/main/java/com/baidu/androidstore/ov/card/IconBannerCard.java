/*
 * Banner card that parses like NormalCollectionCard but caps the app list at two items. It also
 * reads an icon, an image and a subtitle.
 */
package com.baidu.androidstore.ov.card;

import android.content.Context;

import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

public class IconBannerCard extends NormalCollectionCard {

    public String image;
    public String icon;
    public String subtitle;

    /**
     * Lowers the parent's limit of three, so the parent loop reads at most the first two data
     * elements.
     */
    @Override
    public int getItemLimit() {
        return 2;
    }

    @Override
    public boolean isParsable(Context context, JsonObject jsonObject) throws JsonException {
        if (!super.isParsable(context, jsonObject)) return false;
        icon = DeviceUtils.normalizeUrl(jsonObject.getStringValue("icon"));
        image = DeviceUtils.normalizeUrl(jsonObject.getStringValue("img"));
        subtitle = jsonObject.getStringValue("subtitle");
        return true;
    }
}
