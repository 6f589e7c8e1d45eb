/*
 * Fetches the tabs of a named group and builds a FragmentTab for each entry of the reply. onSetup
 * joins the base URL, the country code and the group name into a GET URL. parseResult fills tabs,
 * clearing it first only for a network reply. A cached reply appends to whatever tabs already
 * holds, and the next network reply starts the list over.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.FragmentTab;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MustHaveTabTask extends JsonHttpTask {

    private String groupName;
    private List<FragmentTab> tabs;

    public MustHaveTabTask(Context context, String groupName) {
        super(context);
        this.groupName = groupName;
        tabs = new ArrayList<FragmentTab>();
    }

    public List<FragmentTab> getTabs() {
        return tabs;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        String varTemp = AppConfig.androidAppUrl + "/Guid/GetMustHaveTab";
        varTemp = varTemp + "?_branch=" + LocaleManager.getCountryCode(getContext());
        // The group name is concatenated as is, so a null name is sent as "group_name=null".
        varTemp = varTemp + "&group_name=" + groupName;
        setUrl(varTemp);
    }

    @Override
    protected boolean parseResult(String response, boolean isCache) {
        if (TextUtils.isEmpty(response))
            return false;
        // Only a network reply clears the list; a cached reply appends to what is already there.
        if (!isCache) {
            tabs.clear();
        }
        JSONObject jsonOject = null;
        FragmentTab fragmentTab = null;
        JSONObject data = null;
        JSONArray jData = null;
        boolean bSuccess = false;
        try {
            jsonOject = new JSONObject(response);
            if (jsonOject.getInt("retCode") == 0) {
                // getJSONArray throws when data is missing or is not an array, so that case ends
                // in the catch and returns false.
                jData = jsonOject.getJSONArray("data");
                if (jData != null && jData.length() != 0) {
                    int size = jData.length();
                    Logger.log("ObtainGetMustHaveTabData", "data size:" + size);
                    for (int i = 0; i < jData.length(); i++) {
                        data = jData.getJSONObject(i);
                        fragmentTab = new FragmentTab(data);
                        tabs.add(fragmentTab);
                    }
                    // bSuccess is set once a non-empty data array has been read through without an
                    // exception.
                    if (tabs.size() >= 0) {
                        bSuccess = true;
                    }
                }
            }
        } catch (Exception e) {
            // A failure partway through the loop leaves the tabs added before it in the list and
            // returns false.
            e.printStackTrace();
            Logger.log("ObtainGetMustHaveTabData", "parseResult exp:" + e.getMessage());
        }
        return bSuccess;
    }

}
