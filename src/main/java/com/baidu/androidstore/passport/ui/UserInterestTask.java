/*
 * Fetches the interest categories with an HTTP GET and turns them into InterestItem objects,
 * marking as selected those whose ids are in the set given at construction. onSetup builds the
 * request URL with the country code as a branch parameter; parseResult accepts the reply only when
 * retCode is 0 and data is a non-empty array, then parseInterests fills interestList.
 * getInterestList returns that list, which stays null until parseInterests runs.
 */
package com.baidu.androidstore.passport.ui;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步获取兴趣信息
 */
class UserInterestTask extends JsonHttpTask {
    private List<InterestItem> interestList;
    /**
     * May be null, in which case no item is marked selected.
     */
    private HashSet<String> selectedIds;

    public UserInterestTask(Context context, HashSet<String> selectedIds) {
        super(context);
        this.selectedIds = selectedIds;
    }

    private boolean parseInterests(JSONArray data) throws JSONException {
        // A fresh list on each parse keeps results from piling up across calls.
        this.interestList = new ArrayList<InterestItem>();
        JSONObject jsonItem;
        String itemId;
        InterestItem interestItem;
        final int len = data.length();
        for (int i = 0; i < len; i++) {
            jsonItem = data.optJSONObject(i);
            itemId = jsonItem.optString("cateid");
            // Entries without a cateid are skipped, while a missing catename makes getString
            // throw, which parseResult catches so the whole result fails.
            if (itemId == null || TextUtils.isEmpty(itemId)) {
                continue;
            }
            interestItem = new InterestItem();
            interestItem.setItemId(itemId);
            interestItem.setText(jsonItem.getString("catename"));
            if (selectedIds != null && selectedIds.contains(itemId)) {
                interestItem.setSelected(true);
            }
            this.interestList.add(interestItem);
        }

        // If every entry was skipped the result counts as failed; for example, three entries all
        // lacking cateid give an empty list and false.
        if (interestList.size() <= 0) {
            return false;
        }

        return true;
    }

    public List<InterestItem> getInterestList() {
        return interestList;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        StringBuffer url = new StringBuffer(AppConfig.androidAppUrl + "/User/getInterests");
        // Gives androidAppUrl + "/User/getInterests?_branch=" followed by the country code from
        // LocaleManager.
        url.append('?').append("_branch=" + LocaleManager.getCountryCode(getContext()));

        Logger.log(UserInterestInfoActivity.TAG3, "onSetup url = " + url.toString());

        setUrl(url.toString());
    }

    @Override
    protected boolean parseResult(String rawResult, boolean fromCache) {
        Logger.log(UserInterestInfoActivity.TAG3, "parseResult result = " + rawResult);
        // An empty reply is rejected before any JSON parsing.
        if (TextUtils.isEmpty(rawResult)) {
            Logger.log(UserInterestInfoActivity.TAG3, "parseResult result empty");
            return false;
        }

        try {
            JSONObject userInterest = new JSONObject(rawResult);
            // getInt throws when retCode is missing, and that case ends in the catch below with
            // false.
            int retCode = userInterest.getInt("retCode");
            if (retCode == 0) {
                JSONArray data = userInterest.optJSONArray("data");
                if (data != null && data.length() > 0) {
                    return parseInterests(data);
                }
            }
        } catch (Exception e) {
            // Any parse error is logged and the reply rejected by the false returned after the
            // catch.
            Logger.log(UserInterestInfoActivity.TAG3, "ObtainUserInterestInfoTask " + e.getMessage());
        }

        return false;
    }
}
