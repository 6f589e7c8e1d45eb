/*
 * HTTP GET task that fetches a recommended-app list and parses it into AppInfoOv objects. onSetup
 * builds the URL from the configured base. It queries by package id when packageId is set and by
 * device id otherwise, and adds the country, page size, picture size and a position flag for page
 * 2. parseResult checks retCode and hands the data array to parseApps. parseApps skips
 * incompatible entries and apps already installed, and fills in download status for the rest. The
 * list stays in the request and is read through getApps once the task reports success.
 */
package com.baidu.androidstore.content.related;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelatedAppRequest extends JsonHttpTask {
    private Context context;
    private List<AppInfoOv> apps;

    private int page = 1;
    private int pageSize = 10;

    /**
     * Null switches the request to the user-id based list.
     */
    public String packageId = null;

    public RelatedAppRequest(Context context) {
        super(context);
        this.context = context;
        apps = new ArrayList<AppInfoOv>();
    }

    /**
     * Clears earlier results first, so a new parse does not mix with old entries. Returns true
     * only when at least one app not already installed was kept.
     */
    private boolean parseApps(JSONArray jsondata) {

        if (apps.size() > 0) {
            apps.clear();
        }

        if (jsondata != null && jsondata.length() > 0) {
            int dataLength = jsondata.length();
            AppInstallManager appMgr = AppInstallManager.getInstance(context);
            for (int i = 0; i < dataLength; i++) {
                JSONObject obj = jsondata.optJSONObject(i);
                if (!ObtainDataUtils.isIncompatibleJson(obj)) {
                    AppInfoOv app = AppInfoOv.fromJson(obj);
                    if (app != null) {
                        String cacheKey = app.getCacheKey();
                        if (appMgr.getAppInstall(cacheKey) == null) {
                            // 过滤已经安装的应用
                            ObtainDataUtils.fillAppStatus(context, app);
                            apps.add(app);
                        }else{
                            Logger.debug("related", "app "+cacheKey + " is exist");
                        }
                    }
                }
            }
        }
        return apps.size() > 0 ? true : false;
    }

    public List<AppInfoOv> getApps() {
        return apps;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    protected void onSetup() {

        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);

        StringBuilder sb = new StringBuilder(AppConfig.androidAppUrl);
        if (packageId != null) {
            sb.append("/Recommended/GetRecommendedAppListByPid").append(
                    "?packageid=").append(packageId);
        } else {
            sb.append("/Recommended/GetRecommendedAppListByUid").append(
                    "?userid=").append(DeviceUtils.getDeviceId(context));
        }
        sb.append("&_branch=").append(
                LocaleManager.getCountryCode(getContext()));

        // pageSize starts at 10 and nothing here changes it, so the URL carries limit=10.
        if (pageSize > 0) {
            sb.append("&default_pos=0&limit=").append(pageSize);
        }

        if (AppConfig.pageIndex > 0) {
            sb.append("&picsize=").append(AppConfig.pageIndex);
        }

        // Only a page value of exactly 2 adds pos=1; every other value leaves the URL without it.
        if (page == 2) {
            sb.append("&pos=1");
        }

        String url = sb.toString();
        Logger.debug("related", "request url:" + url);
        setUrl(url);
    }

    @Override
    protected boolean parseResult(String jsonText, boolean fromCache) {
        boolean result = false;
        if (TextUtils.isEmpty(jsonText)) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(jsonText);
            // A missing retCode or data key throws a JSONException, which the catch below logs and
            // turns into a false result.
            int status = json.getInt("retCode");
            if (status == 0) {
                JSONArray data = json.getJSONArray("data");
                if (data != null && data.length() > 0) {
                    result = parseApps(data);
                }
            }
        } catch (Exception e) {
            Logger.error("related", "parse data error:"+e.getMessage());
        }
        return result;
    }

}
