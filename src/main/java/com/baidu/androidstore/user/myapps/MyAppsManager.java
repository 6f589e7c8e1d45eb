/*
 * Keeps one process-wide MyAppsRequest and forwards history add, remove and load calls to it.
 * getInstance stores the application context, so the singleton holds no activity.
 */
package com.baidu.androidstore.user.myapps;

import android.content.Context;

import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.user.RequestCallback;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.UserRequest;

public final class MyAppsManager {

    private MyAppsRequest request;

    private static MyAppsManager instance;

    final String tag = "MyAppsManager";

    final boolean verbose = false;

    public MyAppsManager(Context context) {
        request = new MyAppsRequest(context);
    }

    public static synchronized MyAppsManager getInstance(Context context) {
        if (instance == null) {
            instance = new MyAppsManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Adding is sent only when UserManager reports a logged-in state, and its result is discarded;
     * remove and load are sent without that check.
     */
    public void addHistory(AppInfoOv appInfo) {
        if (UserManager.getInstance().checkLoginState()) {
            request.addHistory(appInfo, new RequestCallback() {

                @Override
                public void onResult(UserRequest request, boolean isSuccess, String result) {
                    // result is ignored
                }
            });
        }
    }

    public void removeHistory(AppInfoOv appInfo, RequestCallback callback) {
        request.removeHistory(appInfo, callback);
    }

    public void loadHistory(RequestCallback callback, PagingConfig pageInfo) {
        request.fetchHistory(callback, pageInfo);
    }

}
