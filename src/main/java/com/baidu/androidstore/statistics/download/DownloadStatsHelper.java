/*
 * Sends click reports for single and bulk downloads or updates, and helps build their parameters.
 * Each report method checks its input and builds a query map with the country code as "_branch",
 * the pid or comma-joined pids, and an action. It adds the current page title as the Referer
 * header and issues a GET to "/Click/w" on the configured report host with a fresh requester;
 * responses are only logged. getErrorType and the join helpers supply the "er" and "pid" values,
 * and nonNull lets the joins accept null collections.
 */
package com.baidu.androidstore.statistics.download;

import android.content.Context;
import android.os.Build;

import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.net.request2.Request;
import com.baidu.androidstore.net.request2.RequestFactory;
import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.ResponseCallback;
import com.baidu.androidstore.net.request2.UrlUtils;
import com.baidu.androidstore.net.parse.BaseParser;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.pagepath.Page;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.ui.pagepath.PagePathManager;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadStatsHelper {

    private static Request newRequester() {
        return RequestFactory.createRequester(null);
    }

    /**
     * Returns an empty list for null, so a for-each loop over the result runs zero times instead
     * of throwing.
     */
    public static <T> Iterable<T> nonNull(Iterable<T> iterable) {
        return iterable == null ? Collections.<T>emptyList() : iterable;
    }

    /**
     * Returns null when no case applies. A complete download whose file exists gives "broken" if
     * it is an upgrade. Otherwise an update task gives "signconf" when ignored or "install" when
     * not, and a plain download gives null. An incomplete download or missing file gives
     * "unsupported" only when the task's minimum SDK exceeds the device's.
     */
    public static String getErrorType(AppDownloadTask task) {
        String errorType = null;

        if (task.isDownloadComplete() && task.isSaveFileExists()) {
            if (!task.isUpgrade()) {
                if (task instanceof AppUpdateInfo) {
                    errorType = ((AppUpdateInfo) task).isIgnored() ? "signconf" : "install";
                }
            } else {
                errorType = "broken";
            }
        } else if (task.getMinSdk() > Build.VERSION.SDK_INT) {
            errorType = "unsupported";
        }

        return errorType;
    }

    /**
     * Return apps pids from task collection, join by comma
     */
    public static String joinPids(Collection<? extends AppDownloadTask> apps) {
        // Null entries are skipped without leaving an empty slot: ids 12, null and 34 give
        // "12,34". An empty or null collection gives "".
        StringBuilder ids = new StringBuilder();
        for (AppDownloadTask app : nonNull(apps)) {
            if (app != null) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(app.getAppId());
            }
        }
        return ids.toString();
    }

    /**
     * Return apps pids from ov collection, join by comma
     */
    public static String joinOvPids(List<AppInfoOv> apps) {
        // Same joining as joinPids, using each entry's doc id.
        StringBuilder ids = new StringBuilder();
        for (AppInfoOv app : nonNull(apps)) {
            if (app != null) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(app.getDocId());
            }
        }
        return ids.toString();
    }

    /**
     * Upload data that user click on "Update" or "Download"
     *
     * @param app     Application task instance
     */
    public static void reportClick(Context context, AppDownloadTask app) {
        if (context != null && app != null) {
            Request requester = newRequester();

            Map<String, String> params = new HashMap<String, String>();
            params.put("_branch", LocaleManager.getCountryCode(context));
            params.put("pid", app.getAppId());
            if (app instanceof AppUpdateInfo) {
                params.put("action", "update");
            } else {
                params.put("action", "download");
            }
            // May be null when getErrorType finds no error case.
            params.put("er", getErrorType(app));

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", getReferer());

            requester.get(UrlUtils.joinUrl(AppConfig.reportHost, "/Click/w", params), headers, new BaseParser(), new ResponseCallback() {
                @Override
                public void onResponse(Response response) {
                    Logger.d("DownloadStatsHelper", "reportDownloadOrUpdateClick success=" + response.success);
                }
            });
        }
    }

    /**
     * Upload data that user click on "Download"
     *
     * @param app     Application ov instance
     */
    public static void reportOvClick(Context context, AppInfoOv app) {
        if (context != null && app != null) {
            Request requester = newRequester();

            Map<String, String> params = new HashMap<String, String>();
            params.put("_branch", LocaleManager.getCountryCode(context));
            params.put("pid", app.getDocId());
            params.put("action", "download");
            // Only the SDK check applies here; the other error types need a download task.
            if (app.getMinSdk() > Build.VERSION.SDK_INT) {
                params.put("er", "unsupported");
            }

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", getReferer());

            requester.get(UrlUtils.joinUrl(AppConfig.reportHost, "/Click/w", params), headers, new BaseParser(), new ResponseCallback() {
                @Override
                public void onResponse(Response response) {
                    Logger.d("DownloadStatsHelper", "reportDownloadClick success=" + response.success);
                }
            });
        }
    }

    /**
     * Upload data that user click on bulk upgrade or download bulk
     *
     * @param apps    Application task collection
     */
    public static void reportBulkClick(Context context, Collection<? extends AppDownloadTask> apps) {
        // Empty collections are rejected because the action is read from the first element.
        if (context != null && apps != null && apps.size() != 0) {
            Request requester = newRequester();

            Map<String, String> params = new HashMap<String, String>();
            params.put("_branch", LocaleManager.getCountryCode(context));
            params.put("pid", joinPids(apps));
            // The whole batch is labeled by its first element, so a mix of updates and downloads
            // is reported under one action.
            if (apps.iterator().next() instanceof AppUpdateInfo) {
                params.put("action", "update-bulk");
            } else {
                params.put("action", "download-bulk");
            }

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", getReferer());

            requester.get(UrlUtils.joinUrl(AppConfig.reportHost, "/Click/w", params), headers, new BaseParser(), new ResponseCallback() {
                @Override
                public void onResponse(Response response) {
                    Logger.d("DownloadStatsHelper", "reportDownloadOrUpdateClick success=" + response.success);
                }
            });
        }
    }

    /**
     * Upload data that user click on bulk download
     *
     * @param apps    Application ov task collection
     */
    public static void reportOvBulkClick(Context context, List<AppInfoOv> apps) {
        // Unlike reportBulkClick, an empty list still sends a report, with an empty pid value.
        if (context != null && apps != null) {
            Request requester = newRequester();

            Map<String, String> params = new HashMap<String, String>();
            params.put("_branch", LocaleManager.getCountryCode(context));
            params.put("pid", joinOvPids(apps));
            params.put("action", "download-bulk");

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", getReferer());

            requester.get(UrlUtils.joinUrl(AppConfig.reportHost, "/Click/w", params), headers, new BaseParser(), new ResponseCallback() {
                @Override
                public void onResponse(Response response) {
                    Logger.d("DownloadStatsHelper", "reportDownloadClick success=" + response.success);
                }
            });
        }
    }

    /**
     * Title of the current page, used as referer
     */
    private static String getReferer() {
        // Null when there is no current page or the page has no info; the Referer entry then holds
        // null.
        String referer = null;

        Page page = PagePathManager.getInstance().getCurrentPage();
        if (page != null) {
            PageInfo info = page.getInfo();
            if (info != null) {
                referer = info.getTitle();
            }
        }

        return referer;
    }

}
