/*
 * Parses a special card, a today's-best or topic block, from a JSON entry into display fields plus
 * a list of apps. isParsable runs the base CardItem parsing first, then parseSpecialData fills the
 * fields and calls parseAppList, and finally fixCardType may remap the card type. This order
 * matters because the remap reads the tagType set during parsing. The card counts as parsable only
 * when at least one app was accepted.
 */
package com.baidu.androidstore.model;

import android.content.Context;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class HomeSpecialOv extends CardItem {
    public String name;
    /**
     * Created with a capacity of 4 and filled only by parseAppList with AppInfoOv objects.
     */
    public List<Object> apps;
    public int tagType;
    public String desc;
    public String endTime;
    public String groupName;
    public String icon;
    public String image;

    public String params3;
    public String rank;
    public String startTime;
    public int renderType;

    public HomeSpecialOv() {
        this.name = "";
        this.desc = "";
        this.apps = new ArrayList<Object>(4);
    }

    /**
     * Card type 6 with tag type 8 becomes 10061; every other combination is left unchanged.
     */
    private void fixCardType() {
        if (6 == cardType && tagType == 8) {
            cardType = 10061;
        }
    }

    /**
     * Only tag types 8 and 4 read the array. For any other type nothing is added, and the result
     * is false because apps starts empty. Each element is parsed by AppInfoOv.parseWith with this
     * card passed in; rejected elements are only logged.
     */
    private boolean parseAppList(Context context, JsonArray container, boolean isLocal) throws JsonException {
        boolean result = false;

        int count = container.length();
        if (count != 0) {
            String tagName = "";
            if (this.tagType == 8) {
                tagName = "Today's best";
            } else if (this.tagType == 4) {
                tagName = "Topic";
            }
            if (this.tagType == 8 || this.tagType == 4) {
                Logger.debug("HomeSpecialOv", "parse today best or topic:" + tagName + " data size:" + count);
                for (int i = 0; i < count; i++) {
                    JsonObject elementObject = container.getObject(i);
                    AppInfoOv ov = new AppInfoOv();
                    boolean pr = ov.parseWith(context, elementObject, this);
                    if (pr) {
                        this.apps.add(ov);
                    } else {
                        Logger.debug("HomeSpecialOv", "skipped! tagName:" + tagName + " app:" + ov.getName());
                    }
                }
            }
            result = this.apps.size() > 0;
        }
        return result;
    }

    private boolean parseSpecialData(Context context, JsonObject specialData, boolean isLocal) throws JsonException {
        boolean result = false;
        int tagType = specialData.getIntValue("tag_type");
        Logger.debug("HomeSpecialOv", "specialData tag_type:" + tagType);
        // A negative tag_type leaves every field untouched and reports failure.
        if (tagType >= 0) {
            this.tagType = tagType;
            desc = specialData.getStringValue("desc");
            endTime = specialData.getStringValue("endtime");
            groupName = specialData.getStringValue("group_name");
            icon = specialData.getStringValue("icon");
            image = specialData.getStringValue("img");
            icon = DeviceUtils.normalizeUrl(icon);
            image = DeviceUtils.normalizeUrl(image);
            params3 = specialData.getStringValue("params");
            rank = specialData.getStringValue("rank");
            startTime = specialData.getStringValue("starttime");

            name = specialData.getStringValue("name");
            renderType = specialData.getIntValue("render_type");
            JsonArray container = specialData.getArray("data");
            // The fields read above stay set even when data is missing or yields no apps; only the
            // return value reports the failure.
            if (container != null && container.length() != 0) {
                boolean pr = parseAppList(context, container, isLocal);
                if (pr) {
                    Logger.debug("HomeSpecialOv", "parse SpecialDataOv success");
                    result = true;
                } else {
                    Logger.warn("HomeSpecialOv", "parse SpecialDtaOv failed");
                }
            } else {
                Logger.warn("HomeSpecialOv", "parse SpecialDataOv, *data* filed is empty");
            }
        }
        return result;
    }

    @Override
    public boolean isParsable(Context context, JsonObject entry) throws JsonException {
        super.isParsable(context, entry);
        // The preloaded flag inherited from CardItem is passed through as isLocal.
        boolean result = parseSpecialData(context, entry, preloaded);
        fixCardType();

        return result;
    }
}
