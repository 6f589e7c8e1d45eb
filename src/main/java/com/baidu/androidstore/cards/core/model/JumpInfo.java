/*
 * Describes the target of a page jump: type, serial, params, display name and where the jump
 * started, with fromCache and sourceType taken from a CardItem.
 */
package com.baidu.androidstore.cards.core.model;

import android.text.TextUtils;

import com.baidu.androidstore.cards.core.model2.CardItem;

public class JumpInfo {
    public String serial;
    public String params;
    public String name;
    public String extraInfo;
    public int type;
    public int startFrom;
    public boolean fromCache;
    public int sourceType;

    /**
     * A null title gives an empty name. When action is empty, type stays 0, params and serial stay
     * null and fromCache stays false. An action of "5" gives type 5. Any exception, such as a
     * non-numeric action or a null cardItem, is printed and turns the result into null.
     */
    public static JumpInfo from(CardItem cardItem) {
        JumpInfo info = null;
        try {
            info = new JumpInfo();
            info.name = cardItem.title == null ? "" : cardItem.title;
            info.sourceType = cardItem.cardType;
            if (!TextUtils.isEmpty(cardItem.action)) {
                info.type = Integer.parseInt(cardItem.action);
                info.params = cardItem.params == null ? "" : cardItem.params;
                info.serial = cardItem.serial == null ? "" : cardItem.serial;
                info.fromCache = cardItem.preloaded;
            }
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }

        return info;
    }

    @Override
    public String toString() {
        // Leaves out extraInfo, fromCache and sourceType, and labels startFrom as startByWho.
        return "JumpInfo [type:" + type + " serial:" + serial +
                " params:" + params + " name:" + name + " startByWho:" + startFrom + "]";
    }

}
