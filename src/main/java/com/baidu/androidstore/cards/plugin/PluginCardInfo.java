/*
 * Card item parsed from JSON that describes a plugin card. It holds the card's version, target
 * SDK, md5 and url, and keeps the whole JSON object for the model built from it.
 */
package com.baidu.androidstore.cards.plugin;

import android.content.Context;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

public class PluginCardInfo extends CardItem {

    public String version;
    public String originalSdkVersion;
    public int targetSdkVersion;
    public String md5;
    public String url;
    private JsonObject jsonObject;

    /**
     * Saves the incoming type id as text, then overwrites cardType with a fixed value. For
     * example, a cardType of 42 leaves originalSdkVersion as "42". It must run before cardType is
     * replaced, or the original id is lost.
     */
    private void applyLegacyDefaults() {
        originalSdkVersion = String.valueOf(cardType);
        cardType = 10500;
    }

    public JsonObject getJsonObject() {
        return jsonObject;
    }

    @Override
    public boolean isParsable(Context context, JsonObject json) throws JsonException {
        // cardType is already replaced if a later read throws, even though the method then returns
        // false.
        if (super.isParsable(context, json)) {
            try {
                applyLegacyDefaults();
                version = json.getStringValue("version");
                targetSdkVersion = json.getIntValue("targetSdkVersion");
                md5 = json.getStringValue("md5");
                url = json.getStringValue("url");
                jsonObject = json;
                return true;
            }
            catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return false;
    }
}
