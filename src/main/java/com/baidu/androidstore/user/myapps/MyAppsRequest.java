/*
 * Builds and sends three history requests: fetch a page, add apps and remove apps. Each passes the
 * country code, plus paging values for a fetch, with a path to AbstractSyncAdapter.buildUrl, then
 * gives SimpleHttpRequester a second map holding log-bduss when a passport id exists. Add and
 * remove post a body from buildHistoryData, while fetch sends none. Replies go to the caller's
 * RequestCallback.
 */
package com.baidu.androidstore.user.myapps;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.user.RequestCallback;
import com.baidu.androidstore.user.SimpleHttpRequester;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.event.AbstractSyncAdapter;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAppsRequest {

    final String tag = "MyAppsRequest";

    final boolean verbose = false;

    private Context context;

    public MyAppsRequest(Context context) {
        this.context = context;
    }

    /**
     * Writes package id, version code and version name of each app into a JSON array sent as the
     * form field data. An empty list gives an empty string. The catch sits outside the loop, so a
     * failure on the third of five apps still sends the first two.
     */
    private String buildHistoryData(List<AppInfoOv> appInfos) {
        int count = appInfos.size();
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < count; i++) {
                AppInfoOv appInfo = appInfos.get(i);
                JSONObject info = new JSONObject();
                info.put("packageid", appInfo.getPackageId());
                info.put("versioncode", appInfo.getVersionCode());
                info.put("versionname", appInfo.getVersionName());
                array.put(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (array.length() == 0) {
            return "";
        }
        return "data=" + array.toString();
    }

    /**
     * Wraps the single app in a one-element list so the batch post format is reused.
     */
    public void addHistory(AppInfoOv appInfo, RequestCallback callback) {
        List<AppInfoOv> appInfos = new ArrayList<AppInfoOv>(1);
        appInfos.add(appInfo);
        postAddHistory(appInfos, callback);
    }

    public void fetchHistory(RequestCallback callback, PagingConfig pageInfo) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("_branch", LocaleManager.getCountryCode(context));

        // Each paging value is added only when nonzero, so a zero position, column count or page
        // size is left out of the URL.
        if (pageInfo != null) {
            int defaultPos = pageInfo.getDefaultPos();
            if (defaultPos != 0) {
                headers.put("default_pos", String.valueOf(defaultPos));
            }
            int manualPos = pageInfo.getManualPos();
            if (manualPos != 0) {
                headers.put("manual_pos", String.valueOf(manualPos));
            }
            int showNum = pageInfo.getColumnCount();
            if (showNum != 0) {
                headers.put("show_num", String.valueOf(showNum));
            }
            int pageSize = pageInfo.getPageSize();
            if (pageSize != 0) {
                headers.put("limit", String.valueOf(pageSize));
            }
        }

        String url = AbstractSyncAdapter.buildUrl(AppConfig.androidAppUrl,
                "/CloudData/GetHistoryApps", headers);

        // The map is replaced so the URL values are not sent again; this second map, passed to the
        // requester, holds only log-bduss.
        headers = new HashMap<String, String>();
        String bduss = UserManager.getInstance().getPassportUid();
        if (!TextUtils.isEmpty(bduss)) {
            headers.put("log-bduss", bduss);
        }
        SimpleHttpRequester httpRequester = new SimpleHttpRequester();
        httpRequester.setDirectCallback(false);
        httpRequester.sendRequest(context, url, headers, callback);
    }

    public void postAddHistory(List<AppInfoOv> appInfos, RequestCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("_branch", LocaleManager.getCountryCode(context));
        String url = AbstractSyncAdapter.buildUrl(
                AppConfig.androidAppUrl, "/CloudData/AddHistoryApps", headers);

        headers = new HashMap<String, String>();
        String bduss = UserManager.getInstance().getPassportUid();
        if (!TextUtils.isEmpty(bduss)) {
            headers.put("log-bduss", bduss);
        }

        String body = buildHistoryData(appInfos);
        SimpleHttpRequester httpRequester = new SimpleHttpRequester();
        httpRequester.setDirectCallback(false);
        httpRequester.sendRequestWithBody(context, url, headers, body, callback);
    }

    /**
     * Wraps the single app in a one-element list so the batch remove post is reused.
     */
    public void removeHistory(AppInfoOv appInfo, RequestCallback callback) {
        List<AppInfoOv> appInfos = new ArrayList<AppInfoOv>(1);
        appInfos.add(appInfo);
        postRemoveHistory(appInfos, callback);
    }

    public void postRemoveHistory(List<AppInfoOv> appInfos, RequestCallback callback) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("_branch", LocaleManager.getCountryCode(context));
        String url = AbstractSyncAdapter.buildUrl(
                AppConfig.androidAppUrl, "/CloudData/RemoveHistoryApps", headers);

        headers = new HashMap<String, String>();
        String bduss = UserManager.getInstance().getPassportUid();
        if (!TextUtils.isEmpty(bduss)) {
            headers.put("log-bduss", bduss);
        }

        String body = buildHistoryData(appInfos);
        SimpleHttpRequester httpRequester = new SimpleHttpRequester();
        httpRequester.setDirectCallback(false);
        httpRequester.sendRequestWithBody(context, url, headers, body, callback);
    }
}
