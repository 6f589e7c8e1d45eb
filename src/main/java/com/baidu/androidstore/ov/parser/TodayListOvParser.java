/*
 * Parses the today recommendation response into a TodayRecommendList. Header fields come from the
 * "data" object, and its nested "data" array becomes AppInfoOv entries with their install status
 * filled in. parse returns null for empty input, a non-zero retCode, malformed JSON or an empty
 * item list. parseItems reads the context stored by parse, so it should run through parse.
 */
package com.baidu.androidstore.ov.parser;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.TodayRecommendList;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayListOvParser {

    private static final String TAG = "TodayRecommandListOvParser";

    private Context context;

    public TodayRecommendList parse(Context context, String raw, boolean cache, boolean first) {
        TodayRecommendList list = null;
        if (!TextUtils.isEmpty(raw)) {
            // Stored before parsing so parseItems can pass it to fillAppStatus.
            this.context = context;
            try {
                JSONObject json = new JSONObject(raw);
                // getInt and getJSONObject throw when their key is missing, and the outer catch
                // turns that into a null result; the opt calls instead fall back to empty or zero
                // values.
                int retCode = json.getInt("retCode");
                Logger.debug(TAG, "retCode:" + retCode);

                if (retCode == 0) {
                    list = new TodayRecommendList();
                    JSONObject dataJson = json.getJSONObject("data");
                    list.groupName = dataJson.optString("group_name");
                    list.name = dataJson.optString("name");
                    list.icon = dataJson.optString("icon");
                    list.img = dataJson.optString("img");
                    list.desc = dataJson.optString("desc");
                    list.type = dataJson.optInt("type");
                    list.params = dataJson.optString("params");
                    JSONArray array = dataJson.optJSONArray("data");
                    if (array != null && array.length() > 0) {
                        try {
                            parseItems(list, array);
                        } catch (JSONException ex) {
                            // 已解析的条目仍然返回
                            Logger.error(TAG, "jsonexp:" + ex.getMessage());
                        }
                    } else {
                        Logger.error(TAG, "parse TodayRecommandList, *data* filed empty");
                        // A header without items is treated as no result.
                        list = null;
                    }
                }
            } catch (JSONException ex) {
                list = null;
                Logger.error(TAG, "jsonexp:" + ex.getMessage());
            }
        }
        return list;
    }

    public void parseItems(TodayRecommendList list, JSONArray array) throws JSONException {
        final int n = array.length();

        for (int i = 0; i < n; i++) {
            // getJSONObject throws if an element is not an object, which ends the loop with the
            // items added so far.
            JSONObject json = array.getJSONObject(i);
            // Incompatible entries, and entries fromJson cannot build, are skipped without
            // stopping the loop.
            if (ObtainDataUtils.isIncompatibleJson(json)) {
                continue;
            }
            AppInfoOv info = AppInfoOv.fromJson(json);
            if (info != null) {
                ObtainDataUtils.fillAppStatus(context, info);
                list.apps.add(info);
            }
        }
    }
}
