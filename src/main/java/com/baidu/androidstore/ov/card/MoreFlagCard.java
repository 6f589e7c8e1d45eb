/*
 * Card that only records whether more content exists: any nonzero "more" value sets hasMore true,
 * and zero sets it false.
 */
package com.baidu.androidstore.ov.card;

import android.content.Context;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

public class MoreFlagCard extends CardItem {

    public boolean hasMore;

    @Override
    public boolean isParsable(Context context, JsonObject jsonObject) throws JsonException {
        if (!super.isParsable(context, jsonObject)) return false;
        hasMore = (jsonObject.getIntValue("more") != 0);
        return true;
    }
}
