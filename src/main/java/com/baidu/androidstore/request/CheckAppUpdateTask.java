/*
 * Asks the server which installed apps have updates. onSetup builds a POST whose form body lists
 * installed packages with their version code and name. parseResult then stores three silent-update
 * switches in the app config and appends each returned update entry to the caller-supplied list.
 * That list is shared with the caller and is only added to here, never cleared.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.util.Log;

import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.appmanager.InstalledAppInfo;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAppUpdateTask extends JsonHttpTask {

    private static final String TAG = CheckAppUpdateTask.class.getSimpleName();
    private final Context context;
    private final String updatePath = "/Applist/CheckAppUpdateList";

    /**
     * Owned by the caller; parseAppList appends to it, so entries from earlier results stay unless
     * the caller clears them.
     */
    private final List<AppUpdateInfo> appList;

    protected final String userUpdateKey = "silenceUserUpdate";
    protected final String topUpdateKey = "silenceTopUpdate";
    protected final String frequentUpdateKey = "silenceFrequentUpdate";

    public CheckAppUpdateTask(Context context, List<AppUpdateInfo> appList) {
        super(context);
        this.context = context;
        this.appList = appList;
    }

    private void parseAppList(JSONArray array) throws JSONException {
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject app = array.getJSONObject(i);
            // Entries flagged by isIncompatibleJson are skipped and entries that fromJson turns
            // into null are dropped, so the list can grow by fewer items than the array holds.
            if (ObtainDataUtils.isIncompatibleJson(app)) {
                continue;
            }
            AppUpdateInfo updateInfo = AppUpdateInfo.fromJson(getContext(), app);
            if (updateInfo != null) {
                appList.add(updateInfo);
            }
        }
    }

    /**
     * Builds one {package, versioncode, versionname} object; a JSONException leaves that app out
     * but lets the rest of the array be built.
     */
    private void appendAppInfo(JSONArray array,InstalledAppInfo appInfo) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("package", appInfo.packageName);
            obj.put("versioncode", appInfo.versionCode);
            obj.put("versionname", appInfo.versionName);
            array.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void appendAppInfos(JSONArray array, Collection<InstalledAppInfo> appInfos){
        for(InstalledAppInfo appInfo : appInfos)
        {
            appendAppInfo(array, appInfo);
        }
    }

    private void parseUpdateHeader(JSONObject jsonObject) {
        if (null == jsonObject) {
            Logger.log(TAG, "parseAppUpdateHeader error jsonObject is null");
            return;
        }
        try {
            // getInt throws on a missing or non-numeric key, so the three settings are applied in
            // order and a failure stops the remaining ones; the catch only logs, so parseResult
            // carries on.
            int silenceUserUpdate = jsonObject.getInt(userUpdateKey);
            com.baidu.androidstore.config.AppConfig.getInstance(getContext()).setKeySilentUpdateByType(silenceUserUpdate);

            int silenceTopUpdate = jsonObject.getInt(topUpdateKey);
            com.baidu.androidstore.config.AppConfig.getInstance(getContext()).setKeySilentUpdateByTop(silenceTopUpdate);

            int silenceFrequentUpdate = jsonObject.getInt(frequentUpdateKey);
            com.baidu.androidstore.config.AppConfig.getInstance(getContext()).setKeySilentUpdateByFrequent(silenceFrequentUpdate);

        } catch (Exception e) {
            Logger.log(TAG, "parseAppUpdateHeader exception = " + e.getMessage());
        }
    }

    private byte[] buildPostContent() {
        JSONArray array = new JSONArray();
        long time = System.currentTimeMillis();
        try {
            AppInstallManager manager = AppInstallManager.getInstance(getContext());
            Collection<InstalledAppInfo> appInfos = manager.getInstalledApps().values();

            Logger.log(TAG, "buildPostContent total installed app size: " + appInfos.size());

            // Up to 150 installed apps are sent as one collection; above that the own package is
            // sent first, followed by the user apps and then the system apps.
            if (appInfos.size() <= 150) {
                appendAppInfos(array,appInfos);
            } else {
                //自己（本应用的包名）
                appendAppInfo(array, manager.getAppInstallByPackage(context.getPackageName()));

                Collection<InstalledAppInfo> userApps = manager.getUserApps().values();
                appendAppInfos(array, userApps);

                Collection<InstalledAppInfo> sysApps = manager.getSystemApps().values();
                appendAppInfos(array,sysApps);
            }

            Logger.log(TAG, "buildPostContent post app size: " + array.length());
            // The body is a single form field, data=, holding the JSON array encoded as UTF-8;
            // null is returned only if that encoding is unsupported.
            return ("data=" + array.toString()).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_POST);
        addHeader("Content-Encoding", "gzip");
        addHeader("Accept-Encoding", "gzip");
        addHeader("Content-Type", "application/x-www-form-urlencoded");
        ObtainDataUtils.addCommonHeaders(getContext(), this);

        StringBuilder builder = new StringBuilder();
        builder.append(AppConfig.androidAppUrl).append(updatePath);
        // The country code goes in _branch, and cp=1 is added on every request.
        builder.append("?_branch=").append(LocaleManager.getCountryCode(getContext()));
        builder.append("&cp=1");
        setUrl(builder.toString());
        // The body is built during setup, so the installed-app snapshot is taken when the request
        // is prepared.
        setContent(buildPostContent());
    }

    @Override
    protected boolean parseResult(String result, boolean fromCache) {
        if (null == result) {
            return false;
        }

        Logger.log(TAG, result);
        try {
            JSONObject obj = new JSONObject(result);
            // 状态码不为 0 为失败
            int retcode = obj.getInt("retCode");
            if (retcode != 0) {
                return false;
            }
            // Header settings are read before the data array; a missing or empty data array still
            // returns true with nothing added.
            parseUpdateHeader(obj);
            JSONArray array = obj.optJSONArray("data");
            if (array != null && array.length() > 0) {
                parseAppList(array);
            }
            return true;
        } catch (JSONException e) {
            Log.e("parseResult_Exception", e.getMessage());
        }
        return false;
    }
}
