/*
 * Records a store download in two ways. It writes a local action-data entry, then posts the
 * download to the server's AddDownload endpoint. The server reply is only logged and does not feed
 * back to the caller.
 */
package com.baidu.androidstore.content.store;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.lifecycle.Registrar;
import com.baidu.androidstore.net.request2.Request;
import com.baidu.androidstore.net.request2.RequestFactory;
import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.ResponseCallback;
import com.baidu.androidstore.net.request2.UrlUtils;
import com.baidu.androidstore.net.parse.BaseParser;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.AppConfig;

public class StoreReportHelper {
    public static void reportDownload(Registrar registrar, String storeId, String resId) {
        // Stores resId and storeId joined by a hyphen under a fixed numeric key. For example,
        // resource 7 in store 3 gives "7-3".
        ActionDataManager.setString(StoreApplication.getAppContext(),
                68131420, resId + "-" + storeId);

        Request requester = RequestFactory.createRequester(registrar);
        String extraParams = "resid=" + resId;
        // Only resid goes into the extra params, so storeId reaches only the local record above.
        // The response body is logged and otherwise unused.
        requester.post(
                UrlUtils.joinUrl(AppConfig.androidAppUrl, "/UserStore/AddDownload"),
                null,
                extraParams,
                new BaseParser(),
                new ResponseCallback() {
                    @Override
                    public void onResponse(Response response) {
                        Logger.log("StoreReportHelper", "like result:" + response.responseBody);
                    }
                }
        );
    }
}
