/*
 * Holds the code string read from the page's mall_tips object; parse never returns null.
 */
package com.baidu.androidstore.user.ui;

import com.baidu.json.JsonObject;

public class MallTips {

    public String code;

    public static MallTips parse(JsonObject obj) {
        MallTips mt = new MallTips();
        mt.code = obj.getStringValue("code");
        return mt;
    }
}
