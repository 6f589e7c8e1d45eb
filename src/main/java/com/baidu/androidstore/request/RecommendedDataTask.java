/*
 * Fetches either the sectioned recommended page or a flat list of recommended apps, depending on
 * the type given to the constructor. Type 1001 selects the page path and fills youList with YouOv
 * sections. Every other type selects the app-list path and fills appList, and only the list
 * matching the type is created. onSetup adds user id, paging and SIM operator parameters.
 * parseResult updates the PagingConfig from the reply and routes the data array to parseYouBlocks
 * or parseAppList, which attaches local download and install status to each app it keeps.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.ActivityOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.model.Ringtone;
import com.baidu.androidstore.model.YouOv;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedDataTask extends JsonHttpTask {

    private final String pagePath = "/Recommended/GetRecommendedPage";
    private final String appListPath = "/Recommended/GetRecommendedAppListByUid";
    /**
     * Fixed at construction. Besides choosing the path and list, it decides whether the userid
     * parameter is sent (1002 only) and which extra tag each parsed app gets.
     */
    private final int type;
    private final String logTag = "ObtainYouDataTask";

    /**
     * youList exists only for type 1001 and appList only for other types. The other list stays
     * null, so getAppList returns null for type 1001.
     */
    private List<YouOv> youList;
    private List<AppInfoOv> appList;

    private PagingConfig paging;

    private final AppStateManager appManager;
    private final AppDownloadManager appCache;
    private final AppManager appStatusManager;
    private final AppInstallManager appUpdateManager;

    /**
     * Kept for the TelephonyManager lookup in onSetup.
     */
    private Context context;

    public RecommendedDataTask(Context context, int type) {
        super(context);
        this.type = type;
        this.context = context;
        appManager = AppStateManager.getInstance(context);
        appCache = AppDownloadManager.getInstance(context);
        appStatusManager = AppManager.getInstance(context);
        appUpdateManager = AppInstallManager.getInstance(context);

        if (type == 1001) {
            youList = new ArrayList<YouOv>();
        } else {
            appList = new ArrayList<AppInfoOv>();
        }
    }

    /**
     * Appends one ActivityOv per element of data to items. Each activity's own data array becomes
     * a list of AppInfoOv that carries only the packageid, used as both doc id and package id,
     * plus the icon. An activity with no inner entries is still added, just without an app list.
     */
    private void parseActivities(List<Object> items, JSONArray data) {
        if (data == null || data.length() <= 0) {
            return;
        }

        int dataSize = data.length();

        for (int index = 0; index < dataSize; index++) {
            JSONObject datum = data.optJSONObject(index);
            ActivityOv activity = new ActivityOv();
            activity.setType(datum.optInt("type"));
            activity.setName(datum.optString("name"));
            activity.setThemeImage(datum.optString("img"));
            activity.setDescription(datum.optString("desc"));
            activity.setActivityId(datum.optString("activity_id"));
            JSONArray activityItems = datum.optJSONArray("data");
            if (activityItems != null && activityItems.length() > 0) {
                int activityItemsSize = activityItems.length();
                List<AppInfoOv> datumList = new ArrayList<AppInfoOv>();
                for (int inActivityIndex = 0; inActivityIndex < activityItemsSize; inActivityIndex++) {
                    AppInfoOv app = new AppInfoOv();
                    JSONObject inActivityIndexDatum = activityItems.optJSONObject(inActivityIndex);
                    app.setDocId(inActivityIndexDatum.optString("packageid"));
                    app.setPackageId(inActivityIndexDatum.optString("packageid"));
                    app.setIcon(inActivityIndexDatum.optString("icon"));
                    datumList.add(app);
                }
                activity.setAppInfos(datumList);
            }
            items.add(activity);
        }
    }

    /**
     * Only blocks whose params value is 1001 produce an entry. That YouOv gets page index 9 and
     * page size 1001, and name, img, desc and icon map to title, url, subtitle and icon url.
     */
    private void parseFunctionBlock(JSONObject datum) {
        int pageSize = datum.optInt("params");

        Logger.log(logTag, "parseFunctionBlock");

        if (pageSize == 1001) {
            YouOv you = new YouOv();
            you.setPageIndex(9);
            you.setPageSize(pageSize);
            you.setTitle(datum.optString("name"));
            you.setUrl(datum.optString("img"));
            you.setSubtitle(datum.optString("desc"));
            you.setIconUrl(datum.optString("icon"));
            youList.add(you);
        }
    }

    /**
     * Rebuilds youList from the page's blocks by dispatching on each block's type. Type 9 goes to
     * parseFunctionBlock, 14 goes to parseBannerBlock, and 6 is handled here; other types and null
     * elements are skipped. Returns true when at least one section was added by any of these
     * routes.
     */
    private boolean parseYouBlocks(JSONArray data) {
        boolean result = false;

        if (youList.size() > 0) {
            youList.clear();
        }

        int dataSize = data.length();

        for (int index = 0; index < dataSize; index++) {
            JSONObject datum = data.optJSONObject(index);

            if (datum != null) {
                int pageIndex = datum.optInt("type");
                if (pageIndex == 9) {
                    parseFunctionBlock(datum);
                } else if (pageIndex == 14) {
                    parseBannerBlock(datum);
                } else if (pageIndex == 6) {
                    // tag_type picks the section content: 0 means apps and 6 means activities. Any
                    // other value leaves items empty, so the section is dropped below.
                    int pageSize = datum.optInt("tag_type");
                    List<Object> items = new ArrayList<Object>();
                    JSONArray datumData = datum.optJSONArray("data");
                    if (pageSize == 0) {
                        parseAppList(items, datumData);
                        // App sections are cut to their first three apps. The cut clears a subList
                        // view, which removes the tail from items itself. A section with fewer
                        // than three apps is emptied and then dropped, so 5 apps keep 3 while 2
                        // apps lose the whole section.
                        if (items.size() >= 3) {
                            List<Object> itemSubList = items.subList(3, items.size());
                            itemSubList.clear();
                        } else {
                            items.clear();
                        }
                    } else if (pageSize == 6) {
                        parseActivities(items, datumData);
                    }

                    if (items.size() == 0) {
                        // there is no app in this page, so ignore
                        // it
                        continue;
                    }

                    // The YouOv fields are reused here: pageIndex holds the block type 6,
                    // totalPages holds the tag_type, and total holds the resource_id.
                    YouOv you = new YouOv();
                    you.setPageIndex(pageIndex);
                    you.setTotalPages(pageSize);
                    you.setTotal(datum.optInt("resource_id"));
                    you.setTitle(datum.optString("name"));
                    you.setItems(items);

                    youList.add(you);
                }
            }
        }

        if (youList.size() > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Builds one section from the ringtones in the block's data array, with both pageIndex and
     * totalPages set to the block type. An element that fails to read is printed and skipped, and
     * a null from Ringtone.fromJson is left out.
     */
    private void parseBannerBlock(JSONObject datum) {
        YouOv you = new YouOv();
        int typeIndex = datum.optInt("type");
        you.setPageIndex(typeIndex);
        you.setTotalPages(typeIndex);
        JSONArray ringtones = datum.optJSONArray("data");
        List<Object> items = new ArrayList<Object>();
        for (int rTIndex = 0; rTIndex < ringtones.length(); rTIndex++) {
            try {
                Ringtone ringtone = Ringtone.fromJson(ringtones
                        .getJSONObject(rTIndex));
                if (null != ringtone) {
                    items.add(ringtone);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        you.setItems(items);
        youList.add(you);
    }

    /**
     * Clears items first, then adds each compatible app that applyGooglePlayJson accepts. Apps are
     * tagged "1002" for type 1002 and "1001" for every other type. Returns true only if at least
     * one app was added; a null or empty data array leaves items empty and returns false.
     */
    private boolean parseAppList(List items, JSONArray data) {
        boolean result = false;

        if (items.size() > 0) {
            items.clear();
        }

        if (data != null && data.length() > 0) {
            int dataSize = data.length();

            for (int index = 0; index < dataSize; index++) {
                JSONObject datum = data.optJSONObject(index);
                if (ObtainDataUtils.isIncompatibleJson(datum)) {
                    continue;
                }
                AppInfoOv app = AppInfoOv.fromJson(datum);
                if (ObtainDataUtils.applyGooglePlayJson(app, datum, true)) {
                    if (type == 1002) {
                        app.setExtra("1002");
                    } else {
                        app.setExtra("1001");
                    }

                    // fill more status of the app.
                    ObtainDataUtils.fillAppStatusFrom(appManager, appCache,
                            appStatusManager, appUpdateManager, app);
                    items.add(app);
                }
            }

            if (items.size() > 0) {
                result = true;
            }
        }

        return result;
    }

    public PagingConfig getPaging() {
        return paging;
    }

    public void setPaging(PagingConfig paging) {
        this.paging = paging;
    }

    public List<AppInfoOv> getAppList() {
        return appList;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);

        StringBuffer url;
        // Type 1001 uses the page path; every other type uses the app-list path.
        if (type == 1001) {
            url = new StringBuffer(AppConfig.androidAppUrl + pagePath);
        } else {
            url = new StringBuffer(AppConfig.androidAppUrl + appListPath);
        }
        url.append("?_branch=").append(LocaleManager.getCountryCode(getContext()));
        if (type == 1002) {
            // The fully qualified name picks the config class that holds the uuid. The imported
            // AppConfig is the one holding the base URL and picture size.
            com.baidu.androidstore.config.AppConfig config = com.baidu.androidstore.config.AppConfig
                    .getInstance(getContext());
            String userId = config.getUuid();
            if (!TextUtils.isEmpty(userId)) {
                url.append("&userid=");
                url.append(userId);
            }
        }

        if (AppConfig.pageIndex > 0) {
            url.append("&picsize=").append(AppConfig.pageIndex);
        }

        if (paging != null) {
            int defaultPos = paging.getDefaultPos();
            if (defaultPos != 0) {
                url.append("&default_pos=").append(defaultPos);
            }

            int manualPos = paging.getManualPos();
            if (manualPos != 0) {
                url.append("&manual_pos=").append(manualPos);
            }

            // A page size of 10 is not sent; any other size goes out as limit.
            int limit = paging.getPageSize();
            if (limit != 10) {
                url.append("&limit=").append(limit);
            }
        }

        // getSimOperator returns the SIM provider's MCC followed by its MNC, five or six decimal
        // digits, which are sent as pro_code.
        String ProviderCode = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();

        url.append("&pro_code=" + ProviderCode);
        setUrl(url.toString());
    }

    @Override
    protected boolean parseResult(String content, boolean cached) {
        boolean result = false;

        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);

                // Paging is refreshed from manual_pos, default_pos and hasmore before the data is
                // parsed. It therefore changes even when data is missing and the result is false.
                if (json.getInt("retCode") == 0) {
                    if (paging == null) {
                        paging = new PagingConfig();
                    }

                    paging.setManualPos(json.optInt("manual_pos"));
                    paging.setDefaultPos(json.optInt("default_pos"));
                    paging.setHasMore(json.optBoolean("hasmore"));

                    JSONArray data = json.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        if (type == 1001) {
                            result = parseYouBlocks(data);
                        } else {
                            result = parseAppList(appList, data);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from a missing retCode, is logged and leaves the
                // result false.
                Logger.log(logTag, "parseResult - Exception", e);
            }
        }

        return result;
    }
}
