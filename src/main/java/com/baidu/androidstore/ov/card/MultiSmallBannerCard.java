/*
 * Parses a card made of several small banners. It builds one SmallBannerItem per "data" element
 * and keeps only those that parse.
 */
package com.baidu.androidstore.ov.card;

import android.content.Context;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.utils.Logger;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MultiSmallBannerCard extends CardItem {
    /**
     * Initialised at construction and only appended to, so parsing the same instance twice
     * accumulates items.
     */
    public List<SmallBannerItem> items = new ArrayList<>();

    @Override
    public boolean isParsable(Context context, JsonObject jsonObject) throws JsonException {

        if (!super.isParsable(context, jsonObject)) return false;

        // 先解析Data部分
        {
            JsonArray data = jsonObject.getArray("data");

            // A missing or empty data array fails the whole card before any item is built.
            if (data == null || data.length() == 0) {
                Logger.log("MultiSmallBAnnerCardOv", "parse failed, data filed is required.");
                return false;
            }

            int size = data.length();
            for (int i = 0; i < size; ++i) {
                JsonObject entry = data.getObject(i);
                SmallBannerItem entity = new SmallBannerItem();
                // A failed item is logged and dropped rather than failing the card, so the card
                // succeeds if at least one item parses.
                if (entity.parseWith(context, entry, entity)) {
                    items.add(entity);
                } else {
                    Logger.log("MultiSmallBAnnerCardOv", "parse sub item failed, ignore");
                }
            }

            if (items.size() == 0) {
                Logger.log("MultiSmallBAnnerCardOv", "parse finished, but items size is 0, return parse failed");
                return false;
            }
        }
        return true;
    }
}
