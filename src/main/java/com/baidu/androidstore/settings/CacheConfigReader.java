/*
 * Fetches the client configuration JSON with an HTTP GET and copies its sections into static
 * settings holders such as CacheConstants, OfferControl and the control classes. parseResult tries
 * the server answer first; if it is empty or fails to parse, it re-parses the last good answer
 * saved in the common_cfg_cache file. parseConfig applies sections in a fixed order and stops at
 * the first missing section or key. Sections applied before that point keep their new values, and
 * later ones keep their old values. CacheConfigState.loaded is set only when every section
 * succeeds.
 */
package com.baidu.androidstore.settings;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.AppBuild;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheConfigReader extends JsonHttpTask {
    /**
     * Chosen once, when the class loads, by build type.
     */
    private static final String url = AppBuild.isRelease() ? "http://config.example/setting/app_client_config"
            : "http://test.config.example:8585/setting/app_client_config";

    public CacheConfigReader(Context context) {
        super(context);
        setReadCache(true);
        setWriteCache(true);
    }

    /**
     * Each duration arrives in seconds and is turned into clamped milliseconds. A missing key
     * reads as 0 and a missing enable reads as false, because the opt getters fall back to
     * defaults. Example: "app": 3600 gives 3,600,000 ms, while 86400 gives 86,400,000, clamped to
     * 28,800,000.
     */
    private void applyCache(JSONObject obj) {
        CacheConstants.enabled = obj.optBoolean("enable");
        CacheConstants.appCacheMillis = clampToMaxAge(obj.optLong("app") * 1000L);
        CacheConstants.gameCacheMillis = clampToMaxAge(obj.optLong("game") * 1000L);
        CacheConstants.detailCacheMillis = clampToMaxAge(obj.optLong("detail") * 1000L);
        CacheConstants.bannerCacheMillis = clampToMaxAge(obj.optLong("banner") * 1000L);
        CacheConstants.smallBannerCacheMillis = clampToMaxAge(obj.optLong("small_banner") * 1000L);
        CacheConstants.youCacheMillis = clampToMaxAge(obj.optLong("you") * 1000L);
        CacheConstants.appCateCacheMillis = clampToMaxAge(obj.optLong("app_cate") * 1000L);
        CacheConstants.hotCateCacheMillis = clampToMaxAge(obj.optLong("hot_cate") * 1000L);
        CacheConstants.newHotCacheMillis = clampToMaxAge(obj.optLong("new_hot") * 1000L);
    }

    /**
     * Unlike applyCache, this and the following apply methods use get getters, so a missing or
     * mistyped key throws and stops the rest of parseConfig.
     */
    private void applyOffer(JSONObject offerJson) throws JSONException {
        OfferControl.flurryEnabled = offerJson.getBoolean("flurry");
        OfferControl.impressionUrlEnabled = offerJson.getBoolean("impression_url");
    }

    private void applyPermanentNotification(JSONObject obj) throws JSONException {
        PermanentNotificationControl.enabled = obj.getBoolean("enable");
    }

    private void applyNotificationControl(JSONObject obj) throws JSONException {
        NotificationControl.enabled = obj.getBoolean("enable");
    }

    private void applyExternalAppControl(JSONObject obj) throws JSONException {
        ExternalAppControl.enabled = obj.getBoolean("enable");
    }

    private void applyDownloadLimit(JSONObject obj) throws JSONException {
        // The value is logged before it is stored, so a missing size key throws here and sizeLimit
        // keeps its old value.
        Logger.log("CacheConfigReader", "parseDownloadLimitControl:" + obj.getString("size"));
        DownloadLimitConfig.sizeLimit = obj.getInt("size");
    }

    private void applyScoreShop(JSONObject obj) throws JSONException {
        ScoreShopConfig.scoreShopUrl = obj.getString("score_shop");
        ScoreShopConfig.scoreShopTestUrl = obj.getString("score_shop_test");
    }

    private void applyToolTip(JSONObject obj) throws JSONException {
        ToolTipControl.enabled = obj.getBoolean("enable");
    }

    private void applyDownloadLightSdk(JSONObject obj) throws JSONException {
        LevelConfig.level = obj.getInt("level");

    }

    // 限制在 0 到 8 小时之间
    public long clampToMaxAge(long age) {
        // Example: -5 s becomes -5000 ms and is raised to 0; 36000 s becomes 36,000,000 ms and is
        // lowered to 28,800,000. A seconds value large enough to overflow the multiplication wraps
        // negative and ends at 0.
        if (age < 0) {
            age = 0L;
        }
        if (age > 28800000L) {
            age = 28800000L;
        }
        return age;
    }

    /**
     * Returns true only when every section is applied. Any exception, including one from a null
     * string, is caught and becomes false.
     */
    public boolean parseConfig(String result) {
        boolean ret = true;
        try {
            JSONObject obj = new JSONObject(result);
            // cache config
            applyCache(obj.getJSONObject("cache"));

            // offer config
            applyOffer(obj.getJSONObject("offer"));

            applyPermanentNotification(obj.getJSONObject("permanent_notification"));

            applyNotificationControl(obj.getJSONObject("notification_control"));

            applyExternalAppControl(obj.getJSONObject("external_app_control"));

            applyDownloadLimit(obj.getJSONObject("download_limit_control"));

            applyScoreShop(obj.getJSONObject("h5_web_url"));

            applyToolTip(obj.getJSONObject("tool_tip_control"));

            applyDownloadLightSdk(obj.getJSONObject("download_light_sdk"));

            // Optional, defaulting to false, and reached only if every earlier section succeeded.
            AppConfig.getInstance(getContext()).setOpenFbAd(obj.optBoolean("open_fb_ad"));

            // 标志 cache 读取过
            CacheConfigState.loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("CacheConfigReader", "parseCfg err:" + e.getMessage());
            ret = false;
        }
        return ret;
    }

    @Override
    protected void onSetup() {
        // Each request is a gzip-accepting GET with the shared common headers added.
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        setUrl(url);
    }

    @Override
    protected boolean parseResult(String result, boolean fromCache) {
        // Starts true so an empty answer goes straight to the saved copy.
        boolean isLocalCacheRequired = true;
        Logger.log("CacheConfigReader", "parseResult:" + result);
        if (TextUtils.isEmpty(result)) {
            isLocalCacheRequired = true;
        } else {
            // After a full parse the raw answer is saved; this class writes the file only after
            // such a parse.
            isLocalCacheRequired = !parseConfig(result);
            if (!isLocalCacheRequired) {
                // Kept as the fallback for a later failed or unreadable answer.
                DeviceUtils.writeFile(getContext(), "common_cfg_cache", result);
            }
            Logger.log("CacheConfigReader", "parseCfg from svr cfg fallback:" + isLocalCacheRequired);
        }

        if (isLocalCacheRequired) {
            // The saved copy re-applies every section, including those a failed server answer had
            // already changed. Whatever readFile returns is handed to parseConfig, which catches
            // any parse error; its result is ignored here.
            String cache = DeviceUtils.readFile(getContext(), "common_cfg_cache");
            Logger.log("CacheConfigReader", "read from cache:" + cache);
            parseConfig(cache);
        }

        // Reports success to the HTTP task even when both the answer and the saved copy fail to
        // parse.
        return true;
    }
}
