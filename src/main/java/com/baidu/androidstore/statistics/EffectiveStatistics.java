/*
 * Builds the "effective" record: the base fields plus the version reported by RedirectManager's
 * SDK, stored under "gpSdkVer".
 */
package com.baidu.androidstore.statistics;

import android.content.Context;

import com.baidu.adsbusiness.redirect.RedirectManager;

import org.json.JSONException;
import org.json.JSONObject;

public class EffectiveStatistics extends BaseStatistics {
    public String gpSdkVersion;

    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();
        try {
            object.put("gpSdkVer", gpSdkVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void collect(Context context) {
        super.collect(context);
        // Read at collect time and serialized later by toJson.
        gpSdkVersion = RedirectManager.getSdkVersion();
    }

    @Override
    String getType() {
        return "effective";
    }
}
