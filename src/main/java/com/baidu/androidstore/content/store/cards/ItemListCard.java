/*
 * Parses the JSON "data" array into NameCard items. The card counts as parsable only when at least
 * one element parses.
 */
package com.baidu.androidstore.content.store.cards;

import android.content.Context;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.json.ElementCallback;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ItemListCard extends CardItem {
    public List<NameCard> items;

    @Override
    public boolean isParsable(final Context context, JsonObject jsonInfo) {
        // The list is recreated on every call, so a repeated parse does not keep items from an
        // earlier one.
        items = new ArrayList<NameCard>();
        jsonInfo.forEachArray("data", new ElementCallback<JsonObject>() {
            @Override
            public void onElement(JsonObject elem, int index, int length) throws JsonException {
                NameCard card = new NameCard();

                // force convert type
                elem.putValue("type", 10631);

                // Each element's type is overwritten with a fixed value before parsing, whatever
                // the server sent. Elements whose parse fails are dropped, and array element
                // errors reach the empty onError.
                if (card.parseWith(context, elem, ItemListCard.this)) {
                    items.add(card);
                }
            }

            @Override
            public void onError(JsonException exc, int index, int length) {

            }
        });

        // A missing or empty array, or every element being rejected, makes the card unparsable.
        return items.size() > 0;
    }
}
