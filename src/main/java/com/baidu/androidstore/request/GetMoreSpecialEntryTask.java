/*
 * Requests the special-entry banners for a fixed list id and an optional activity id, and keeps
 * the first two items of the reply as two BannerInfoOv objects. onSetup builds the GET URL.
 * parseResult checks retCode and passes the data array to parseBanners only when it has at least
 * two entries. Both getters return null until such a parse succeeds.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.BannerInfoOv;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMoreSpecialEntryTask extends JsonHttpTask {
    /**
     * Sent as activity_id only when positive.
     */
    private int activityId;
    private BannerInfoOv firstBanner;
    private BannerInfoOv secondBanner;

    public GetMoreSpecialEntryTask(Context context, int activityId) {
        super(context);
        this.activityId = activityId;
    }

    /**
     * Reads the first two entries of the array into the two banners.
     * 
     * @param banners the "data" array of the response
     * @return always true
     */
    private boolean parseBanners(JSONArray banners) {
        // The caller guarantees at least two entries. Each banner's serial comes from activity_id
        // and its icon URL from img, and optString yields an empty string for a missing key.
        firstBanner = new BannerInfoOv();
        JSONObject firstJson = banners.optJSONObject(0);
        firstBanner.setSerial(firstJson.optString("activity_id"));
        firstBanner.setIconUrl(firstJson.optString("img"));

        secondBanner = new BannerInfoOv();
        JSONObject secondJson = banners.optJSONObject(1);
        secondBanner.setSerial(secondJson.optString("activity_id"));
        secondBanner.setIconUrl(secondJson.optString("img"));
        return true;
    }

    public BannerInfoOv getFirstBanner() {
        return firstBanner;
    }

    public BannerInfoOv getSecondBanner() {
        return secondBanner;
    }

    @Override
    protected void onSetup() {
        addHeader("Accept-Encoding", "gzip");
        setMethod(HttpMethod.METHOD_GET);
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.androidAppUrl + "/Special/GetMoreSpecialEntry");
        url.append('?');
        url.append("_branch=" + LocaleManager.getCountryCode(getContext()));
        url.append("&");
        // The list id is fixed in the URL whatever the constructor receives.
        url.append("list_id=" + 42412);
        if (activityId > 0) {
            url.append("&");
            url.append("activity_id=" + activityId);
        }
        setUrl(url.toString());
    }

    @Override
    protected boolean parseResult(String response, boolean fromCache) {
        boolean ret = false;
        if (!TextUtils.isEmpty(response)) {

            try {
                JSONObject jsonOject = new JSONObject(response);

                if (jsonOject.getInt("retCode") == 0) {

                    JSONArray data = jsonOject.optJSONArray("data");
                    // A missing data array leaves data null; the exception from calling length is
                    // caught below and the method returns false.
                    if (data.length() >= 2) {
                        ret = parseBanners(data);
                    }
                }
            } catch (Exception e) {
                // Any parse failure is logged here, and ret stays false.
                Logger.log("ObtainGetMoreSpecialEntry", "parseResult - Exception", e);
            }
        }
        return ret;
    }

}
