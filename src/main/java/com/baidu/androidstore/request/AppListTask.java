/*
 * Requests one page of the app list, filtered by type, tab, category and order, and turns the
 * reply into AppInfoOv objects with local status attached. Callers set the filters and a
 * PagingConfig before the task runs, and onSetup turns each non-default value into a query
 * parameter. parseResult writes the server's next positions and hasmore flag back into that same
 * PagingConfig, so passing it to the next task continues the listing. parseApps rebuilds the apps
 * list and skips entries that ObtainDataUtils rejects.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListTask extends JsonHttpTask {

    private final String pagePath = "/Applist/GetAppInfoList";
    private int type = 0;
    private int tab = 0;
    private String cate;
    private int order = 0;
    private PagingConfig paging;
    /**
     * Created at construction and refilled in place; getApps hands out this same list.
     */
    private List<AppInfoOv> apps = new ArrayList<AppInfoOv>();

    private AppStateManager appManager;
    private AppDownloadManager downloadManager;
    private AppManager appStatusManager;
    private AppInstallManager appUpdateManager;

    public AppListTask(Context context) {
        super(context);
        appManager = AppStateManager.getInstance(context);
        downloadManager = AppDownloadManager.getInstance(context);
        appStatusManager = AppManager.getInstance(context);
        appUpdateManager = AppInstallManager.getInstance(context);
    }

    private boolean parseApps(JSONArray datum) throws JSONException {
        boolean parseSuccess = true;
        // Earlier results are dropped, so the list holds only the current page.
        if (apps != null && apps.size() > 0) {
            apps.clear();
        }
        int length = datum.length();
        for (int index = 0; index < length; ++index) {
            JSONObject jsonObject = datum.getJSONObject(index);

            // Rejected entries are skipped, and an app is kept only when applyGooglePlayJson
            // returns true. As a result, apps can hold fewer items than the reply's data array.
            if (ObtainDataUtils.isIncompatibleJson(jsonObject)) {
                continue;
            }

            AppInfoOv app = AppInfoOv.fromJson(jsonObject);

            if (ObtainDataUtils.applyGooglePlayJson(app, jsonObject, true)) {
                ObtainDataUtils.fillAppStatusFrom(appManager, downloadManager, appStatusManager,
                        appUpdateManager, app);
                apps.add(app);
            }
        }
        // Success means at least one app survived the filters; a page where every entry was
        // skipped reports false.
        if (apps == null || apps.size() <= 0) {
            parseSuccess = false;
        }
        return parseSuccess;
    }

    public PagingConfig getPaging() {
        return paging;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPaging(PagingConfig paging) {
        this.paging = paging;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public List<AppInfoOv> getApps() {
        return apps;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    /**
     * Stores the integer as the cate text, so 12 becomes "12". It overwrites any value set through
     * setCate.
     */
    public void setCateFromType(int type) {
        cate = String.valueOf(type);
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        StringBuffer url = new StringBuffer(AppConfig.androidAppUrl + pagePath);
        url.append('?');
        url.append("_branch=" + LocaleManager.getCountryCode(getContext()));

        // type is sent only when positive, while tab and order are sent whenever non-zero. For
        // example, type 2, cate "5", tab and order 0, and a page size of 20 give the query
        // _branch=<country>&type=2&cate=5&limit=20, plus picsize when it is set.
        if (type > 0) {
            url.append('&');
            url.append("type=" + type);
        }

        if (tab != 0) {
            url.append('&');
            url.append("tab=" + tab);
        }


        if (!TextUtils.isEmpty(cate)) {
            url.append('&');
            url.append("cate=" + cate);
        }

        if (order != 0) {
            url.append('&');
            url.append("order=" + order);
        }

        if (AppConfig.pageIndex > 0) {
            url.append('&').append("picsize=" + AppConfig.pageIndex);
        }

        if (paging != null) {
            int defaultPos = paging.getDefaultPos();
            if (defaultPos != 0) {
                url.append('&').append("default_pos=" + defaultPos);
            }

            int manualPos = paging.getManualPos();
            if (manualPos != 0) {
                url.append('&').append("manual_pos=" + manualPos);
            }

            int limit = paging.getPageSize();
            // A page size of 10 is not sent; any other size goes out as limit.
            if (limit != 10) {
                url.append('&').append("limit=" + limit);
            }
        }

        setUrl(url.toString());
    }

    @Override
    protected boolean parseResult(String content, boolean cached) {
        boolean result = false;

        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                if (json.getInt("retCode") == 0) {
                    // Paging is updated before data is checked, so it reflects the reply even when
                    // data is empty and the result is false. A missing field reads as 0 or false.
                    if (paging == null) {
                        paging = new PagingConfig();
                    }

                    paging.setManualPos(json.optInt("manual_pos"));
                    paging.setDefaultPos(json.optInt("default_pos"));
                    paging.setHasMore(json.optBoolean("hasmore"));
                    JSONArray data = json.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        result = parseApps(data);
                    }

                }
            } catch (JSONException e) {
                Log.e("parseResult_Exception", e.getMessage());
            }
        }

        return result;
    }
}
