/*
 * Builds one banner-style section from a JSON object: it copies title and type, then turns each
 * object in the list array into a BannerInfoOv and keeps those the isValid check lets through.
 * UserCenterPage uses it for the banners, ops and gifts types and drops the section when parse
 * returns null.
 */
package com.baidu.androidstore.user.ui;

import com.baidu.androidstore.model.BannerInfoOv;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class BannerSection {
    public String title;
    public String type;

    public List<BannerInfoOv> banners;

    /**
     * Returns null unless at least one banner survives. Entries that are not objects, or that the
     * client can't open (BannerInfoOv.isValid, true when it can't), are skipped.
     */
    public static BannerSection parse(JsonObject obj) {
        BannerSection section = new BannerSection();

        section.title = obj.getStringValue("title");
        section.type = obj.getStringValue("type");

        JsonArray array = obj.getArray("list");
        if ((array != null) && (array.length() > 0)) {
            final int N = array.length();
            section.banners = new ArrayList<BannerInfoOv>(N);

            for (int i = 0; i < N; i++) {
                JsonObject o = array.getObject(i);
                if (o == null) {
                    continue;
                }
                BannerInfoOv banner = BannerInfoOv.fromParser(o);
                if (BannerInfoOv.isValid(banner)) {
                    continue;
                }
                section.banners.add(banner);
            }
        }
        // The list can exist yet be empty when every entry was skipped, which is why size is
        // checked as well as null.
        return ((section.banners == null) || (section.banners.size() == 0)) ? null
                : section;
    }
}
