/*
 * Builds the "update" record: the base fields plus the app's previously installed version name,
 * read from AppPrefs and sent as "verBrefore".
 */
package com.baidu.androidstore.statistics;

import android.content.Context;

import com.baidu.androidstore.config.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStatistics extends BaseStatistics {
    public String previousVersion;

    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();
        try {
            // The key is sent exactly as spelled here.
            object.put("verBrefore", previousVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void collect(Context context) {
        super.collect(context);
        // The value is whatever AppPrefs holds at collect time.
        previousVersion = AppPrefs.getInstance(context).getLastVersionName();
    }

    @Override
    String getType() {
        return "update";
    }
}
