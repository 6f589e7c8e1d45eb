/*
 * Holds the common fields of one card parsed from a JSON object and decides whether that card is
 * dropped. parseWith runs the steps in order: parseFields reads the JSON, copyStateFrom carries
 * over the four flags from an earlier card, and isParsable and shouldSkip then decide the result.
 * Subclasses can override the hooks isParsable and parseFields. CardParser uses isValidType to
 * decide when an unregistered type still gets a plugin card.
 */
package com.baidu.androidstore.cards.core.model2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.cards.core.parser.CardUtils;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

/**
 * 卡片类，包含卡片类型、名称、触发行为等通用字段。
 */
public class CardItem {

    /**
     * Read from the required "type" key, so it is set after any successful parseFields.
     */
    public int cardType;
    /**
     * 卡片序列号。
     */
    public String serial;
    /**
     * 卡片内容跳转行为。
     */
    public String action;
    /**
     * 卡片跳转行为的附加参数。
     */
    public String params;
    /**
     * 卡片标题。
     */
    public String title;
    /**
     * 卡片标题的颜色。
     */
    public String titleColor;
    /**
     * 资源id。
     */
    public String resourceId;
    /**
     * 标识是否是预读卡片。
     */
    public boolean preloaded;
    /**
     * 标识是否是离线卡片。
     */
    public boolean offline;
    /**
     * 标识是否隐藏。
     */
    public boolean hidden;
    /**
     * 标识是否有效。
     */
    public boolean enabled = true;

    /**
     * Accepts 500 through 9999. For example, 500 passes, while 499 and 10000 fail.
     */
    public static boolean isValidType(int type) {
        return type >= 500 && type < 10000;
    }

    public void parseFields(JsonObject object) throws JsonException {
        // getIntOrThrow throws when "type" is missing, so parseFields stops before any later field
        // is read.
        cardType = object.getIntOrThrow("type");
        action = object.getStringValue("action");
        serial = object.getStringValue("serial");
        params = object.getStringValue("params");
        title = object.getStringValue("title");
        titleColor = object.getStringValue("title_color");
        // An empty or missing "title" falls back to "sname".
        if (TextUtils.isEmpty(title)) {
            title = object.getStringValue("sname");
        }
        // After this line title is never null; it is at worst the empty string.
        if (title == null) {
            title = "";
        }
        resourceId = object.getStringValue("resource_id");
    }

    /**
     * A null argument leaves all four flags as they are.
     */
    public void copyStateFrom(CardItem other) {
        if (other == null) {
            return;
        }
        preloaded = other.preloaded;
        hidden = other.hidden;
        offline = other.offline;
        enabled = other.enabled;
    }

    public boolean isParsable(Context context, JsonObject object) throws JsonException {
        return true;
    }

    /**
     * Because && binds tighter than ||, this is (enabled && isCompatible) || matchesFilter. With
     * enabled false, only matchesFilter decides.
     */
    public boolean shouldSkip(JsonObject object) {
        return enabled && CardUtils.isCompatible(object)
                || CardUtils.matchesFilter(action, params);
    }

    /**
     * Returns true only when isParsable passes and shouldSkip is false. The flags are copied after
     * parsing, so shouldSkip sees the old card's enabled value.
     */
    public boolean parseWith(Context context, JsonObject object, CardItem oldCard) throws JsonException {
        parseFields(object);
        copyStateFrom(oldCard);
        if (!isParsable(context, object) || shouldSkip(object)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
