/*
 * Card holding a store name read from JSON. It is accepted only when that name is non-empty.
 */
package com.baidu.androidstore.content.store.cards;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.json.JsonObject;

/**
 * 应用商店名字
 */
public class NameCard extends CardItem {
    public String name; // 商店名

    @Override
    public boolean isParsable(Context context, JsonObject jsonInfo) {
        name = jsonInfo.getStringValue("name");

        // A missing, null or empty "name" rejects the card.
        return !TextUtils.isEmpty(name);
    }
}
