/*
 * Requests the featured page, filtered by type when one is given, and turns each entry of the
 * reply's data array into an ActivityOv that holds either banners or apps. The four managers are
 * fetched once in the constructor and passed to ObtainDataUtils.fillAppStatusFrom for every app,
 * so parsing does not look them up per item. parseResult calls parseActivities only after a zero
 * retCode and a non-empty data array. parseActivities clears earlier results first, so each parse
 * replaces the list.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.ActivityOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.BannerInfoOv;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtain featured activity page infomation and application information
 */
public class ObtainGetFeaturedTask extends JsonHttpTask {

    /**
     * Query filter; it is sent only when above 0.
     */
    private final int type;
    private List<ActivityOv> activities;
    private final AppStateManager appManager;
    private final AppDownloadManager apkManager;
    private final AppManager updateManager;
    private final AppInstallManager installedManager;

    public ObtainGetFeaturedTask(Context context, int type) {
        super(context);
        this.type = type;
        this.activities = new ArrayList<ActivityOv>();
        this.appManager = AppStateManager.getInstance(context);
        this.apkManager = AppDownloadManager.getInstance(context);
        this.updateManager = AppManager.getInstance(context);
        this.installedManager = AppInstallManager.getInstance(context);
    }

    /**
     * Type 1001 entries take resource_id as their id and carry no data. Other entries keep
     * group_name as their id and walk data, skipping incompatible items. Type 6 builds banners,
     * types 0 and 4 build apps, and any other type adds the activity with empty lists. Returns
     * true only if at least one activity was added.
     */
    private boolean parseActivities(JSONArray array) throws JSONException {
        if (activities != null && activities.size() > 0) {
            activities.clear();
        }

        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            ActivityOv activity = new ActivityOv();

            // This local type hides the task's type field, which is the request filter.
            int type = jsonObject.optInt("type");
            activity.setType(type);
            activity.setName(jsonObject.optString("name"));
            activity.setCover(jsonObject.optString("icon"));
            activity.setThemeImage(jsonObject.optString("img"));

            String gpName = jsonObject.optString("group_name");
            activity.setActivityId(gpName);

            if (type == 1001) {
                activity.setActivityId(jsonObject.optString("resource_id"));
                activities.add(activity);
            } else {
                JSONArray data = jsonObject.optJSONArray("data");
                if (data != null && data.length() > 0) {
                    int dataLen = data.length();
                    for (int j = 0; j < dataLen; j++) {
                        JSONObject applicationObject = data.getJSONObject(j);
                        if (ObtainDataUtils.isIncompatibleJson(applicationObject)) {
                            continue;
                        }
                        if (type == 6) {
                            BannerInfoOv banner = new BannerInfoOv();
                            banner.setName(applicationObject.optString("name"));
                            banner.setSerial(applicationObject.optString("resource_id"));
                            banner.setIconUrl(applicationObject.optString("img"));
                            banner.setPicUrl(applicationObject.optString("icon"));
                            // getInt throws if a banner lacks a numeric type, which stops the
                            // whole parse in parseResult's catch.
                            banner.setType(applicationObject.getInt("type"));
                            if (!BannerInfoOv.isValid(banner)) {
                                activity.getBanners().add(banner);
                            }
                        } else if (type == 0
                                || type == 4) {
                            // get current app information
                            AppInfoOv appInfoOv = AppInfoOv.fromJson(applicationObject);
                            // Passing true drops Google Play items when Google Play is not
                            // installed on the device.
                            if (!ObtainDataUtils.applyGooglePlayJson(appInfoOv,
                                    applicationObject,
                                    true)) {
                                continue;
                            }
                            ObtainDataUtils.fillAppStatusFrom(
                                    appManager, apkManager, updateManager, installedManager,
                                    appInfoOv);
                            // Each app carries its entry's group_name as its extra.
                            appInfoOv.setExtra(gpName);
                            activity.getAppInfos().add(appInfoOv);
                        }
                    }
                }
                activities.add(activity);
            }
        }

        return activities != null && activities.size() > 0;
    }

    public List<ActivityOv> getActivities() {
        return activities;
    }

    @Override
    protected void onSetup() {
        addHeader("Accept-Encoding", "gzip");
        setMethod(HttpMethod.METHOD_GET);

        // type and picsize are added only when positive; type 3 with pageIndex 2 yields
        // "...GetFeatured?_branch=<country>&type=3&picsize=2".
        StringBuffer url = new StringBuffer(AppConfig.androidAppUrl + "/Featured/GetFeatured");
        url.append('?');
        url.append("_branch=" + LocaleManager.getCountryCode(getContext()));
        if (type > 0) {
            url.append("&");
            url.append("type=" + type);
        }
        if (AppConfig.pageIndex > 0) {
            url.append('&');
            url.append("picsize=" + AppConfig.pageIndex);
        }

        setUrl(url.toString());
    }

    @Override
    protected boolean parseResult(String result, boolean isCache) {
        boolean success = false;

        // A null or empty body returns false without logging or parsing.
        if (!TextUtils.isEmpty(result)) {
            Logger.log("ObtainGetFeaturedTask", result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing retCode throws and is caught, giving false. If the exception comes
                // after parseActivities has started, the partly built list stays, but success
                // remains false.
                if (jsonObject.getInt("retCode") == 0) {
                    JSONArray array = jsonObject.optJSONArray("data");
                    if (array != null && array.length() > 0) {
                        success = parseActivities(array);
                    }
                }
            } catch (Exception e) {
                Logger.log("ObtainGetFeaturedTask", "parseResult - Exception", e);
            }
        }
        return success;
    }
}
