/*
 * Card that only takes its title from "name"; it returns true even when the base CardItem check
 * fails.
 */
package com.baidu.androidstore.ov.card;

import android.content.Context;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

public class TitleCard extends CardItem {

    @Override
    public boolean isParsable(Context context, JsonObject jsonObject) throws JsonException {
        super.isParsable(context, jsonObject);
        title = jsonObject.getStringValue("name");
        return true;
    }
}
