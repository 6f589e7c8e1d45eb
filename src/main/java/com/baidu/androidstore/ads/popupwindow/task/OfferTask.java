/*
 * Fetches a list of offers with a GET request and turns each entry into an OfferOv. onSetup sets
 * the headers and builds the query URL from fixed parameters plus the device's country code.
 * parseResult parses the response body into the list that getOffers returns.
 */
package com.baidu.androidstore.ads.popupwindow.task;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.ads.popupwindow.ov.OfferOv;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferTask extends JsonHttpTask {

    /**
     * Never cleared, so parsing twice on one instance appends to the earlier results; getOffers
     * hands out this same list.
     */
    private List<OfferOv> offers = new ArrayList<>();

    public OfferTask(Context context) {
        super(context);
    }

    public List<OfferOv> getOffers() {
        return offers;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        StringBuffer sb = new StringBuffer();
        sb.append("https://offers.example/index.php/OfferList/getOfferListNew");

        sb.append("?");

        sb.append("product=mm");

        sb.append("&");
        String countryCode = LocaleManager.getCountryCode(getContext());
        sb.append("_branch=" + countryCode);

        sb.append("&");
        sb.append("limit=30");

        sb.append("&");
        sb.append("placement_id=40");

        String url = sb.toString();
        Logger.debug("ObtainOfferTask", "url:" + url);

        setUrl(url);
    }

    @Override
    protected boolean parseResult(String result, boolean saveRawJson) {
        if (TextUtils.isEmpty(result)) {
            return false;
        }

        Logger.debug("ObtainOfferTask", "result: " + result);

        boolean ok = false;
        try {
            JSONObject response = new JSONObject(result);
            // optInt yields 0 when retCode is missing or not numeric, so a response without
            // retCode takes the success path.
            if (response.optInt("retCode") == 0) {
                // getJSONArray throws when data is missing or not an array; the catch below then
                // returns false, and offers added before a failing element stay in the list.
                JSONArray data = response.getJSONArray("data");
                if (data != null && data.length() > 0) {
                    int len = data.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject json = data.getJSONObject(i);
                        OfferOv ov = new OfferOv();
                        ov.parseJson(json);
                        offers.add(ov);
                    }
                }
                // An empty data array still counts as success with no offers added.
                ok = true;
            } else {
                // getString throws when retMsg is missing; that JSONException is caught below and
                // the result stays false.
                String msg = "" + response.getString("retMsg");
                Logger.info(msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ok;
    }

}
