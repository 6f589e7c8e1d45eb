/*
 * Parses the user-center page JSON into optional mall tips and an ordered list of sections, each a
 * BannerSection or an AppSection chosen by the entry's type. Each entry is parsed on its own. An
 * exception in one entry is printed and that entry is dropped, so the rest of the page still
 * loads. parse always returns a page object.
 */
package com.baidu.androidstore.user.ui;

import com.baidu.json.JsonArray;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class UserCenterPage {

    public MallTips mallTips;

    /**
     * Holds BannerSection and AppSection objects in feed order, so readers tell them apart with
     * instanceof. It is null when center_content is absent or empty.
     */
    public List<Object> sections;

    public static UserCenterPage parse(JsonObject obj) {
        UserCenterPage ucp = new UserCenterPage();

        JsonObject mt = obj.getObjectValue("mall_tips");
        if (mt != null) {
            ucp.mallTips = MallTips.parse(mt);
        }

        JsonArray array = obj.getArray("center_content");
        if ((array != null) && (array.length() > 0)) {
            final int N = array.length();
            ucp.sections = new ArrayList<Object>(N);

            for (int i = 0; i < N; i++) {
                JsonObject o = array.getObject(i);
                if (o == null) {
                    continue;
                }

                // Types other than banners, ops, gifts and apps are ignored, as are sections whose
                // parse returns null.
                String type = o.getStringValue("type");
                if ("banners".equals(type) || "ops".equals(type)
                        || "gifts".equals(type)) {
                    try {
                        BannerSection section = BannerSection.parse(o);
                        if (section != null) {
                            ucp.sections.add(section);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("apps".equals(type)) {
                    try {
                        AppSection section = AppSection.parse(o);
                        if (section != null) {
                            ucp.sections.add(section);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ucp;
    }
}
