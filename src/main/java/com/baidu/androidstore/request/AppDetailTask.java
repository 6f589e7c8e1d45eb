/*
 * Loads the detail record of one app, looked up by document id or package name, and adds local
 * install and download state to it. The constructor fetches the four manager singletons, and
 * onSetup builds the GET URL. parseResult parses only the first element of the reply's data array
 * into detail. ObtainDataUtils then fills the app's status from those managers, and also the
 * status of its banner ad when one is present. getDetail returns null until a parse has produced a
 * record.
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
import com.baidu.androidstore.model.AppInfoDetailOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

public class AppDetailTask extends JsonHttpTask {

    private AppInfoDetailOv detail;
    private String packageName;
    private String docId;

    /**
     * Held only to be passed to ObtainDataUtils.fillAppStatusFrom when the parsed detail and its
     * banner get their status filled.
     */
    private AppStateManager appManager;
    private AppDownloadManager downloadManager;
    private AppManager appStatusManager;
    private final AppInstallManager appUpdateManager;

    public AppDetailTask(Context context, String packageName, String docId) {
        super(context);
        appManager = AppStateManager.getInstance(context);
        downloadManager = AppDownloadManager.getInstance(context);
        appStatusManager = AppManager.getInstance(context);
        appUpdateManager = AppInstallManager.getInstance(context);
        this.packageName = packageName;
        this.docId = docId;
    }

    public AppInfoDetailOv getDetail() {
        return detail;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        StringBuilder url = new StringBuilder(AppConfig.androidAppUrl).append("/Applist/GetAppDetail");
        url.append("?_branch=").append(LocaleManager.getCountryCode(getContext()));

        // docId takes priority over packageName. With both set, only docid is sent; with neither
        // set, the URL carries no app identifier at all.
        String localDocId = docId;
        if (!TextUtils.isEmpty(localDocId)) {
            url.append("&docid=").append(localDocId);
        } else {
            String localPackage = packageName;
            if (!TextUtils.isEmpty(localPackage)) {
                url.append("&package=").append(localPackage);
            }
        }

        if (AppConfig.pageIndex > 0) {
            url.append("&picsize=").append(AppConfig.pageIndex);
        }
        setUrl(url.toString());
    }

    @Override
    protected boolean parseResult(String content, boolean cached) {
        boolean result = false;

        if (content != null) {
            try {
                JsonObject json = JsonHelper.parseJsonObject(content);

                // A missing retCode reads as -1, so it fails this check without throwing.
                if (json.getInt("retCode", -1) == 0) {
                    JsonArray dataArray = json.getArray("data");
                    if (dataArray != null && dataArray.length() > 0) {
                        // Only the first record is used; any further elements in data are ignored.
                        JsonObject datum = dataArray.getObject(0);
                        detail = AppInfoDetailOv.parse(datum);
                        ObtainDataUtils.applyGooglePlay(detail, datum, false);
                        if (detail != null) {
                            String packageName = detail.getPackageName();
                            int versionCode = detail.getVersionCode();
                            // Status is filled only for a record with a package name and a
                            // positive version code. The result is still true for any non-null
                            // detail, so a caller can receive a detail whose status fields were
                            // never filled.
                            if (!TextUtils.isEmpty(packageName) && versionCode > 0) {
                                ObtainDataUtils.fillAppStatusFrom(appManager, downloadManager, appStatusManager,
                                        appUpdateManager, detail);
                                AppInfoOv banner = detail.getAdWithBanner();
                                // The banner's status is filled only when the banner has a
                                // non-empty cache key.
                                if (banner != null && !TextUtils.isEmpty(banner.getCacheKey())) {
                                    ObtainDataUtils.fillAppStatusFrom(appManager, downloadManager, appStatusManager,
                                            appUpdateManager, banner);
                                }
                            }
                            result = true;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including one thrown while building the model, is logged and
                // produces a false result.
                Log.e("parseResult_Exception", String.valueOf(e.getMessage()));
            }
        }

        return result;
    }
}
