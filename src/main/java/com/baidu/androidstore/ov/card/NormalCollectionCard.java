/*
 * Parses a collection of apps from "data" and reads an optional "more" flag. It keeps at most
 * getItemLimit() items, which subclasses override to change the cap.
 */
package com.baidu.androidstore.ov.card;

import android.content.Context;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.Logger;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class NormalCollectionCard extends CardItem {
    public boolean hasMore;
    public List<AppInfoOv> apps = new ArrayList<>();

    public int getItemLimit() {
        return 3;
    }

    @Override
    public boolean isParsable(Context context, JsonObject jsonObject) throws JsonException {
        if (!super.isParsable(context, jsonObject)) return false;

        // -1 marks an absent key and leaves hasMore at its previous value; any other value sets
        // it, with nonzero meaning true.
        int moreInt = jsonObject.getInt("more", -1);
        if (moreInt != -1) {
            hasMore = (moreInt != 0);
        }

        JsonArray array = jsonObject.getArray("data");
        if (array != null && array.length() > 0) {
            int size = array.length();

            // The limit counts data elements read, not apps kept: with limit 3 and the second
            // element failing to parse, only two apps are added.
            for (int i = 0; i < size && i < getItemLimit(); i++) {
                JsonObject rawObj = array.getObject(i);
                AppInfoOv entity = new AppInfoOv();
                // Each entry is parsed with this card passed as the parent argument.
                if (entity.parseWith(context, rawObj, this)) {
                    apps.add(entity);
                } else {
                    Logger.log("NormalCollectionCardOv", "parse sub item failed, ignore");
                }
            }

            if (apps.size() == 0) {
                Logger.log("NormalCollectionCardOv", "parse finished, but items size is 0, return parse failed");
                return false;
            }

            return true;
        }

        return false;
    }
}
