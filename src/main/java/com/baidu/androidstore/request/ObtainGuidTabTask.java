/*
 * Fetches the horizontal tabs for the guide screen, keeping only visible tabs of supported types,
 * together with an optional tips code. Replies are written to and read from a cache file named by
 * locale and country, so different regions keep separate caches. preload starts a short-timeout
 * run through HttpTaskManager that writes the cache without reading it, and records the outcome in
 * the static preLoading flag. parseResult reports success only when at least four tabs were kept.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.HorizontalTabInfoOv;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObtainGuidTabTask extends JsonHttpTask {

    /**
     * Starts false and is shared by all instances; preload's callback sets it true on success and
     * false on failure.
     */
    public static boolean preLoading = false;
    private List<HorizontalTabInfoOv> tabs = new ArrayList<HorizontalTabInfoOv>();
    private String tipsCode;

    public ObtainGuidTabTask(Context context) {
        super(context);
        setPriority(1);
        setWriteCache(true);
        setReadCache(true);
        // The cache name is fixed here, so a locale change after construction does not move this
        // task's cache file.
        String cacheFile = buildCacheFileName();
        setDefaultCacheFile(cacheFile);
    }

    public static void preload(final Context context) {
        ObtainGuidTabTask task = new ObtainGuidTabTask(context);
        // Allows 1.5 s to connect and 0.5 s to read. Cache reading is off so only a fresh network
        // reply is parsed, while cache writing stays on.
        task.setConnectionTimeOut(1500);
        task.setReadTimeOut(500);
        task.setWriteCache(true);
        task.setReadCache(false);
        task.setListener(new TaskCallback() {

            @Override
            public void onSuccess(int taskId) {
                preLoading = true;
                Logger.log("ObtainGetGuidTabData", "preLoadTabData onSuccess");
            }

            @Override
            public void onFailed(int taskId, int errorCode) {
                preLoading = false;
                Logger.log("ObtainGetGuidTabData", "preLoadTabData onFailed");
            }
        });
        HttpTaskManager.getInstance().execute(task);
    }

    public List<HorizontalTabInfoOv> getTabs() {
        return tabs;
    }

    public String getTipsCode() {
        return tipsCode;
    }

    /**
     * An Arabic locale gives tab_module_cache_ar whatever the country, and an Iran locale gives
     * tab_module_cache_ir. Country code BR gives tab_module_cache_br. Any country outside id, br,
     * th and in, or a failure reading it, gives tab_module_cache_inter.
     */
    public String buildCacheFileName() {
        String simOperatorCode = null;
        if (mContext != null) {
            try {
                // Lower-cased so the comparisons below match whatever case the country code comes
                // in.
                simOperatorCode = LocaleManager.getCountryCode(mContext).toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
                simOperatorCode = "inter";
            }
        } else {
            simOperatorCode = "inter";
        }
        boolean isArab = LocaleManager.isArabicLocale(mContext);
        if (isArab) {
            simOperatorCode = "ar";
        } else if (LocaleManager.isIranLocale(mContext)) {
            simOperatorCode = "ir";
        } else {
            if (!(simOperatorCode.equals("id") || simOperatorCode.equals("br")
                    || simOperatorCode.equals("th") || simOperatorCode.equals("in"))) {
                simOperatorCode = "inter";
            }
        }
        return "tab_module_cache_" + simOperatorCode;
    }

    @Override
    public void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);

        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig.androidAppUrl + "/Guid/GetGuidTab");
        sb.append("?_branch=" + LocaleManager.getCountryCode(getContext()));
        sb.append("&simCode=" + AppManagerUtils.getSimOperatorCode(mContext));
        setUrl(sb.toString());
    }

    @Override
    public boolean parseResult(String result, boolean isFromCache) {
        boolean success = false;
        Logger.log("ObtainGetGuidTabData", "parseResult fromCache:" + isFromCache + " result:"
                + result);
        if (!TextUtils.isEmpty(result)) {
            // Only a network result clears the earlier tabs; a cache result appends to whatever is
            // already in the list.
            if (!isFromCache) {
                tabs.clear();
            }
            try {
                JSONObject json = new JSONObject(result);
                int retCode = json.getInt("retCode");
                if (retCode == 0) {
                    JSONObject data = json.getJSONObject("data");
                    // The null fallback leaves tipsCode null when userTipsCode is absent.
                    tipsCode = data.optString("userTipsCode", null);
                    JSONArray array = data.optJSONArray("tabData");
                    if (array != null && array.length() != 0) {
                        int arrayLen = array.length();
                        Logger.log("ObtainGetGuidTabData", "data size:" + arrayLen);
                        for (int i = 0; i < arrayLen; i++) {
                            JSONObject tabJson = array.getJSONObject(i);
                            // getInt throws on a tab without a numeric type; the tabs added so far
                            // stay in the list and the method returns false.
                            int type = tabJson.getInt("type");
                            if (HorizontalTabInfoOv.isSupportedType(type)) {
                                HorizontalTabInfoOv tab = new HorizontalTabInfoOv(tabJson);
                                if (tab.isVisible()) {
                                    tabs.add(tab);
                                    // The display style is the tab's position among kept tabs: 0
                                    // for the first kept, 1 for the second, so skipped tabs leave
                                    // no gaps.
                                    tab.setDisplayStyle(tabs.size() - 1);
                                }
                            }
                        }
                        // Fewer than four kept tabs count as failure even though tabs and tipsCode
                        // stay filled; three visible tabs return false.
                        if (tabs.size() >= 4) {
                            success = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("ObtainGetGuidTabData", "parseResult exp:" + e.getMessage());
            }
        }
        return success;
    }
}
