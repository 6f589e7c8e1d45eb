/*
 * Requests apps near a location and keeps those not already installed as AppSlot items, each
 * carrying a popularity count as its position. onSetup puts longitude, latitude and altitude into
 * the GET URL. parseResult converts each data entry with AppInfoOv.fromJson and drops packages
 * that AppInstallManager knows as installed. The slot position comes from the reply's count, or
 * from a value derived from the doc id. The parse succeeds only when nearbyApps holds at least
 * five apps.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.AppSlot;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearAppListTask extends JsonHttpTask {

    private static final String LOG_TAG = NearAppListTask.class.getSimpleName();

    private ArrayList<AppSlot> nearbyApps;
    private double longitude;
    private double latitude;
    private double altitude;
    /**
     * Kept for the AppInstallManager lookup in isInstalled.
     */
    private Context context;

    public NearAppListTask(Context context, double longitude, double latitude, double altitude) {
        super(context);
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        nearbyApps = new ArrayList<AppSlot>();
        this.context = context;
    }

    public ArrayList<AppSlot> getNearbyApps() {
        return nearbyApps;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        // Add common task headers
        ObtainDataUtils.addCommonHeaders(getContext(), this);

        StringBuilder url = new StringBuilder(AppConfig.androidAppUrl + "/Near/GetNearAppList");
        url.append('?');
        url.append("_branch=").append(LocaleManager.getCountryCode(getContext()));
        url.append("&longtitude=").append(longitude);
        url.append("&latitude=").append(latitude);
        url.append("&altitude=").append(altitude);
        // picsize is sent only for a positive pageIndex.
        if (AppConfig.pageIndex > 0) {
            url.append("&picsize=").append(AppConfig.pageIndex);
        }
        setUrl(url.toString());
    }

    @Override
    protected boolean parseResult(String response, boolean fromCache) {
        boolean ret = false;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.getInt("retCode") == 0) {
                    JSONArray jsonArray = json.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0, length = jsonArray.length(); i < length; i++) {
                            AppSlot item = new AppSlot();
                            JSONObject jsonObj = jsonArray.optJSONObject(i);
                            AppInfoOv appInfoOv = AppInfoOv.fromJson(jsonObj);
                            // Installed apps are skipped before being added, so they do not count
                            // toward the five-app threshold.
                            if (isInstalled(appInfoOv.getPackageName())) {
                                Logger.log(LOG_TAG, appInfoOv.getName() + " app is installed.");
                                continue;
                            }
                            item.setApp(appInfoOv);
                            int popular = jsonObj.optInt("count");
                            // A missing or non-positive count falls back to a derived value.
                            if (popular <= 0) {
                                // Derive a count from the last two digits of the doc id
                                String docid = appInfoOv.getDocId();
                                // A doc id shorter than two characters, or one whose last two
                                // characters are not a number, throws here; the catch then ends
                                // the loop and returns false.
                                popular = calculateRequestCount(Integer.valueOf(docid.substring(docid.length() - 2, docid.length())));
                            }
                            item.setPosition(popular);
                            nearbyApps.add(item);
                        }
                    }
                    // The threshold counts every item in nearbyApps, which this class never
                    // clears, including items from earlier parses.
                    if (nearbyApps != null && nearbyApps.size() >= 5) {
                        ret = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(LOG_TAG, "parseResult - Exception", e);
            }
        }
        return ret;
    }

    /**
     * Scales a two-digit value into a popularity figure between 500 and 2000 for inputs 0 to 99.
     * For example, 10 gives 300, which is below 500 and becomes 800; 70 gives 2100, which becomes
     * 2000 - 100 = 1900; and 99 gives 2970, which becomes 1030.
     */
    private int calculateRequestCount(int value) {
        value *= 30;
        if (value > 2000) {
            value = 2000 - value % 2000;
        }
        if (value > 2000) {
            value = 2000 - value % 2000;
        } else {
            if (value < 500) {
                value = value % 500 + 500;
            }
        }
        return value;
    }

    /**
     * A package counts as installed when AppInstallManager returns a record for it.
     */
    private boolean isInstalled(String packageName) {
        return AppInstallManager.getInstance(context).getAppInstallByPackage(packageName) != null;
    }
}
