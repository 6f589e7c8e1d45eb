/*
 * Fetches popup policy settings with a GET request, saves the shared show limit in PopupConfig,
 * and turns each entry of the data array into a PolicyOv. onSetup sets the common headers and the
 * fixed config URL; parseResult handles the response body. The upper limit is written to the
 * config before the data array is read, so it is saved even when the array turns out missing or
 * malformed and the method returns false.
 */
package com.baidu.androidstore.ads.popupwindow.task;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.ads.popupwindow.ov.PolicyOv;
import com.baidu.androidstore.ads.popupwindow.prefs.PopupConfig;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyTask extends JsonHttpTask {

    private List<PolicyOv> policies = new ArrayList<>();
    /**
     * Kept because parseResult needs it to reach PopupConfig.
     */
    private Context context;

    /**
     * A response in the shape parseResult reads: retCode, retMsg, upper_limit and a data array of
     * policy entries with id, event, state, interval, lurk and scene values.
     */
    private String defaultConfig = "retCode: 0,\n" +
            "retMsg: \"load config success\",\n" +
            "upper_limit: 3,\n" +
            "fb_upper_limit: 5,\n" +
            "data: [\n" +
            "{\n" +
            "id: 1,\n" +
            "event: \"ad_floating\",\n" +
            "state: 1,\n" +
            "style: \"top\",\n" +
            "interval: 43200000,\n" +
            "lurk: 259200000,\n" +
            "scene_data: [\n" +
            "\"com.android.chrome\",\n" +
            "\"com.opera.browser\",\n" +
            "\"com.opera.mini.native\",\n" +
            "\"com.uc.browser.en\",\n" +
            "\"com.UCMobile.intl\"\n" +
            "],\n" +
            "btn1_content: \"Get it\",\n" +
            "btn2_content: \"\"\n" +
            "},\n" +
            "{\n" +
            "id: 3,\n" +
            "event: \"unlock_screen\",\n" +
            "state: 1,\n" +
            "interval: 43200000,\n" +
            "lurk: 259200000,\n" +
            "scene_data: \"\",\n" +
            "btn1_content: \"Getit\",\n" +
            "btn2_content: \"\"\n" +
            "},\n" +
            "{\n" +
            "id: 4,\n" +
            "event: \"lightup_screen\",\n" +
            "state: 1,\n" +
            "interval: 7200000,\n" +
            "lurk: 259200000,\n" +
            "scene_data: \"\",\n" +
            "btn1_content: \"Later\",\n" +
            "btn2_content: \"Update\"\n" +
            "},\n" +
            "{\n" +
            "id: 5,\n" +
            "event: \"ad_notif\",\n" +
            "state: 1,\n" +
            "style: \"normal\",\n" +
            "show_time: \"00:46:26-09:46:26\",\n" +
            "interval: 43200000,\n" +
            "lurk: 259200000\n" +
            "}\n" +
            "]\n" +
            "}";

    public PolicyTask(Context context) {
        super(context);

        this.context = context;
    }

    public List<PolicyOv> getPolicies() {
        return policies;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);

        StringBuffer sb1 = new StringBuffer();
        sb1.append("https://config.example/setting/store_offer_scene");
        String url = sb1.toString();

        setUrl(url);
    }

    @Override
    protected boolean parseResult(String result, boolean saveRawJson) {
        if (TextUtils.isEmpty(result)) {
            return false;
        }

        boolean ok = false;
        try {
            JSONObject response = new JSONObject(result);
            if (response.optInt("retCode") == 0) {
                // optInt yields 0 for a missing or non-numeric field, so a success response
                // without upper_limit stores a limit of 0.
                int uppperLimit = response.optInt("upper_limit");
                int fbUpperLimit = response.optInt("fb_upper_limit");
                PopupConfig config = PopupConfig.getInstance(context);
                // Saved at once, before the data array is parsed; a JSONException later does not
                // undo it.
                config.setUpperLimit(uppperLimit);
                JSONArray data = response.getJSONArray("data");
                if (data != null && data.length() > 0) {
                    int len = data.length();
                    for (int i = 0; i < len; i++) {
                        // Each element is cast to JSONObject before PolicyOv.fromJson reads it.
                        JSONObject json = (JSONObject) data.get(i);
                        PolicyOv ov = PolicyOv.fromJson(json);
                        // Entries for which fromJson returns null are skipped and the rest are
                        // kept.
                        if (ov != null) {
                            policies.add(ov);
                        }
                    }
                }
                // A missing-free but empty data array still counts as success, leaving the policy
                // list empty.
                ok = true;
            } else {
                // getString throws when retMsg is missing; the catch below handles it and the
                // result stays false.
                String msg = "" + response.getString("retMsg");
                Logger.info(msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ok;
    }

}
