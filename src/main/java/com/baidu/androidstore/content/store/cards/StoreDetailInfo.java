/*
 * Extends the basic store fields with a description, up to two tag names, a tab list and share
 * info, all read from one JSON object. fromJson builds an instance and prints any JsonException,
 * so callers get a partly filled object instead of an exception. createParser wraps fromJson in a
 * CachedLoader so it can act as a network result parser. After parsing, the share link and
 * messages are rewritten to carry this store's id, author and name.
 */
package com.baidu.androidstore.content.store.cards;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.ResultParser;
import com.baidu.androidstore.net.request2.UrlUtils;
import com.baidu.androidstore.net.parse.CachedLoader;
import com.baidu.androidstore.model.HorizontalTabInfoOv;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

import java.util.ArrayList;

public final class StoreDetailInfo extends StoreInfo {
    public String description;
    public ArrayList<HorizontalTabInfoOv> tabs;
    public String[] tags;
    public ShareInfoValues shareInfo;

    public static StoreDetailInfo fromJson(JsonObject jsonObject) {
        StoreDetailInfo storeDetailInfo = new StoreDetailInfo();
        // If a JsonException is thrown midway, fields set before it keep their values and the rest
        // stay at their defaults.
        try {
            storeDetailInfo.parseFields(jsonObject);
        } catch (JsonException e) {
            e.printStackTrace();
        }

        return storeDetailInfo;
    }


    public static ResultParser<String, StoreDetailInfo> createParser() {
        return new CachedLoader<StoreDetailInfo>(
                new com.baidu.androidstore.net.request2.ResultParser<JsonObject, StoreDetailInfo>() {

                    @Override
                    public StoreDetailInfo parse(JsonObject content, Response response) {
                        // When content is null, parseFields logs and returns, so this yields an
                        // empty instance.
                        return StoreDetailInfo.fromJson(content);
                    }
                }
        );
    }

    @Override
    protected void parseFields(JsonObject jsonInfo) throws JsonException {
        // The null check has to come before super.parseFields, which reads jsonInfo with no check
        // of its own.
        if (jsonInfo == null) {
            Log.e("error", "jsonInfo is null");
            return;
        }

        // The parent fields must be filled first, because storeId, author and name are used below
        // when the share info is rewritten.
        super.parseFields(jsonInfo);

        description = jsonInfo.getStringValue("description");

        // 标签
        JsonArray arr = jsonInfo.getArray("tag_detail");
        // Only the first two tags are kept. For example, tags A, B and C give {A, B}, while a
        // single tag leaves tags[1] null.
        if (arr != null && arr.length() > 0) {
            tags = new String[2];
            tags[0] = arr.getObject(0).getStringValue("name");
            if (arr.length() >= 2) {
                tags[1] = arr.getObject(1).getStringValue("name");
            }
        }

        // tabs
        arr = jsonInfo.getArray("tabs");
        // tabs stays null, not an empty list, when the array is missing or empty.
        if (arr != null && arr.length() > 0) {
            tabs = new ArrayList<HorizontalTabInfoOv>();
            int size = arr.length();

            for (int i = 0; i < size; i++) {
                JsonObject elem = arr.getObject(i);
                HorizontalTabInfoOv ov = new HorizontalTabInfoOv(elem);
                tabs.add(ov);
            }
        }

        shareInfo = ShareInfoValues.parseShareInfo(jsonInfo.getObjectValue("share_info"));

        if (shareInfo != null) {
            String facebookShareUrl = shareInfo.getFacebookShareInfo().getLink();
            if (!TextUtils.isEmpty(facebookShareUrl)) {
                // Adds a store_id parameter holding storeId, for example "42". The same resulting
                // URL then replaces the Twitter link as well.
                facebookShareUrl = UrlUtils.appendParams(facebookShareUrl, "store_id", String.valueOf(storeId));
                shareInfo.getFacebookShareInfo().setLink(facebookShareUrl);
                shareInfo.getTwitterShareInfo().setLink(facebookShareUrl);
            }
            String facebookDescription = shareInfo.getFacebookShareInfo().getMessage();
            if (!TextUtils.isEmpty(facebookDescription)) {
                // Replaces the marker "aaaaa" with author and "bbbbb" with name. For example,
                // "aaaaa made bbbbb" with author Ann and name Tools becomes "Ann made Tools".
                facebookDescription = facebookDescription.replace("aaaaa", author).replace("bbbbb", name);
                shareInfo.getFacebookShareInfo().setMessage(facebookDescription);
            }
            String twitterDescription = shareInfo.getTwitterShareInfo().getMessage();
            if (!TextUtils.isEmpty(twitterDescription)) {
                // The same substitution is applied to the Twitter message, checked on its own so
                // that either message may be empty.
                twitterDescription = twitterDescription.replace("aaaaa", author).replace("bbbbb", name);
                shareInfo.getTwitterShareInfo().setMessage(twitterDescription);
            }
        }
    }
}
