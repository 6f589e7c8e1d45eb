/*
 * Fetches the apps of one tag group from the server's getTagDetail endpoint and turns the
 * response's "data" array into AppInfoOv objects. onSetup builds a gzip GET request with the
 * common headers, then adds the group name and the country code as query parameters. parseResult
 * parses the body. Each response that yields entries is written to a local file, so a later empty
 * response is answered from it. getApps returns the list from the last parse that returned true.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagAppsTask extends JsonHttpTask {
    /**
     * Name of the file that holds the last response whose data array had entries; it is read back
     * when a response body is empty.
     */
    public static final String KEY_LAST_RECOMMEND = "Last_Recommend";
    private List<AppInfoOv> apps;
    /**
     * Default group, sent when setGroupName is not called; a null or empty group leaves the
     * group_name parameter out.
     */
    private String groupName = "478";

    public TagAppsTask(Context context) {
        super(context);
    }

    /**
     * Takes effect only if called before onSetup, since the URL is built there.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        String uri = AppConfig.androidAppUrl + "/Tag/getTagDetail";

        if (!TextUtils.isEmpty(groupName)) {
            uri += "?group_name=" + groupName;
        }
        // The separator depends on whether group_name was added: the default group gives
        // "...getTagDetail?group_name=478&_branch=<country>", and an empty group gives
        // "...getTagDetail?_branch=<country>".
        uri += (TextUtils.isEmpty(groupName) ? "?" : "&") + "_branch=" + LocaleManager.getCountryCode(getContext());
        setUrl(uri);
    }

    @Override
    public boolean parseResult(String result, boolean fromCache) {
        boolean parsed = false;
        if (TextUtils.isEmpty(result)) {
            // Fall back to the last stored response
            result = DeviceUtils.readFile(mContext, KEY_LAST_RECOMMEND);
            if (TextUtils.isEmpty(result)) {
                return parsed;
            }
        }
        try {
            JSONObject json = new JSONObject(result);
            JSONArray jsonApps = json.optJSONArray("data");
            Logger.log("ObtainTagDetailTask", "data size:" + jsonApps.length());
            // An empty data array returns false: apps keeps its previous value and the file is not
            // overwritten. A body without a data array ends in the catch below and also returns
            // false.
            if (0 != jsonApps.length()) {
                this.apps = new ArrayList<AppInfoOv>(jsonApps.length());
                for (int i = 0; i < jsonApps.length(); i++) {
                    JSONObject jsonApp = jsonApps.optJSONObject(i);
                    // Rejected entries are skipped, so apps can be shorter than the array, or even
                    // empty while parsed is still true.
                    if (ObtainDataUtils.isIncompatibleJson(jsonApp)) {
                        continue;
                    }
                    AppInfoOv app = AppInfoOv.fromJson(jsonApp);
                    this.apps.add(app);
                }
                // Only raw text that had entries is stored; text read from the file is written
                // back unchanged.
                DeviceUtils.writeFile(mContext, KEY_LAST_RECOMMEND, result);
                parsed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("ObtainTagDetailTask", "parseResult exp:" + e.getMessage());
        }
        return parsed;
    }

    public List<AppInfoOv> getApps() {
        return apps;
    }
}
