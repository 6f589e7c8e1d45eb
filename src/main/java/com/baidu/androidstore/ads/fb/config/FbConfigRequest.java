/*
 * Describes the HTTP request that fetches fb ads placement config and turns its JSON reply into
 * PlacementRegistry entries. onSetup builds a gzip GET with the shared headers and a URL carrying
 * the country code. parseResult resets the registry and fills it through
 * Placement.parsePlacements.
 */
package com.baidu.androidstore.ads.fb.config;

import android.content.Context;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FbConfigRequest extends JsonHttpTask {

    public FbConfigRequest(Context context) {
        super(context);
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        StringBuilder builder = new StringBuilder("http://config.example/setting/store_fb_config");
        builder.append("?_branch=").append(LocaleManager.getCountryCode(getContext()));
        builder.append("&fbVer=").append("4.9.0");
        Logger.debug("ads_tag", "url:" + builder.toString());
        setUrl(builder.toString());
    }

    /**
     * 返回广告配置格式
     * <p/>
     * {
     * "retCode":0,
     * "data":[
     * {
     * "event":"myapps",
     * "placement_id":"YOUR_PLACEMENT_ID",
     * "is_cache":1,
     * "list":[
     * {"position":0},{"position":10}
     * ]
     * },
     * {
     * "event":"push",
     * "placement_id":"YOUR_PLACEMENT_ID",
     * "is_cache":0,
     * "list":[
     * {"position":0}
     * ]
     * }
     * ]
     * }
     *
     * @param result 返回内容
     * @return 是否解析到广告配置
     */
    @Override
    protected boolean parseResult(String result, boolean fromQueue) {
        if (result != null) {
            try {
                Logger.debug("ads_tag", "result:" + result);
                // Clearing first means a failed or unparsable reply leaves no stale placements
                // behind.
                PlacementRegistry.placements.clear();
                JSONObject object = new JSONObject(result);
                // optInt returns 0 when retCode is absent, so a reply without it is parsed like a
                // successful one.
                if (object.optInt("retCode") == 0) {
                    Placement.parsePlacements(object.optJSONArray("data"));
                }
            } catch (JSONException e) {
                Logger.error("ads_tag", "Exception:" + e.getMessage());
            }
            // Success means at least one placement was registered; for example, retCode 0 with an
            // empty data array returns false.
            return PlacementRegistry.placements.size() > 0;
        }
        return false;
    }
}
