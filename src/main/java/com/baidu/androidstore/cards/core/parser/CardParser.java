/*
 * Builds one CardItem from one JSON object. The card type comes from "type". CardRegistry is asked
 * for a model first; when it has none, the code falls back to a PluginCardInfo for types from 500
 * to 9999, or for entries marked "isPlugin". The card then parses its own fields and receives the
 * four flags set through the setters, which must be called before parseCard. Any failure along the
 * way, whether a thrown exception or a false isParsable, returns null instead of throwing.
 */
package com.baidu.androidstore.cards.core.parser;

import android.content.Context;

import com.baidu.androidstore.cards.core.CardRegistry;
import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.cards.plugin.PluginCardInfo;
import com.baidu.androidstore.utils.Logger;
import com.baidu.json.JsonObject;

/**
 * 卡片解析类。
 */
public class CardParser {

    private boolean offline;

    private boolean enabled = true;

    private boolean preloaded;

    private boolean hidden;

    private CardRegistry cardRegistry = CardRegistry.getInstance();

    /**
     * 解析单张卡片。
     *
     * @param context JSON对应的Context
     * @param object  对应单张卡片的JSON
     * @return 卡片对象，如果解析失败，返回null。
     */
    public CardItem parseCard(final Context context, final JsonObject object) {
        CardItem card = null;
        if (object == null) {
            return card;
        }
        // A missing "type" reads as 0, which is rejected at once.
        final int cardType = object.getInt("type", 0);
        if (cardType == 0) {
            return card;
        }
        System.nanoTime();
        // Registered types take priority. For example, an unregistered type 600 falls to the
        // plugin branch and gets a PluginCardInfo, while an unregistered 12000 gets one only if
        // "isPlugin" is true.
        card = cardRegistry.createModel(cardType);
        if (card == null) {
            try {
                // If reading isPlugin throws, the exception is logged and card stays null. A type
                // in the 500..9999 range does not read isPlugin.
                boolean isPlugin = CardItem.isValidType(cardType) || object.getBoolean("isPlugin");
                if (isPlugin || CardItem.isValidType(cardType)) {
                    card = new PluginCardInfo();
                }
                Logger.debug("CardOvParser", "new plugin card:" + card);
            } catch (Exception exp) {
                Logger.warn("CardOvParser", "parse ov exp:" + exp.getMessage());
                exp.printStackTrace();
            }
        }
        if (card == null) {
            return card;
        }
        try {
            card.parseFields(object);
            // These assignments replace any values set during parseFields. They also come before
            // isParsable, so an override sees the configured flags.
            card.preloaded = preloaded;
            card.offline = offline;
            card.hidden = hidden;
            card.enabled = enabled;
            if (!card.isParsable(context, object)) {
                Logger.warn("CardOvParser", "解析json失败， " + card);
                card = null;
                return card;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            Logger.warn("CardOvParser", "解析失败exp:" + exp.getMessage());
            card = null;
            return card;
        }
        return card;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPreloaded(boolean preloaded) {
        this.preloaded = preloaded;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
