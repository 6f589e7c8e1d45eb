/*
 * Runs one fb ads config request through HttpTaskManager and forwards its result to the callback
 * given at construction. The loading flag turns repeat load calls into no-ops until onSuccess or
 * onFailed clears it.
 */
package com.baidu.androidstore.ads.fb.config;

import android.content.Context;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.utils.Logger;

public class FbConfigLoader implements TaskCallback {

    private HttpTaskManager settings;

    private FbConfigRequest request;

    private Context context;

    private TaskCallback callback;

    private boolean loading = false;

    public FbConfigLoader(TaskCallback callback) {
        this.callback = callback;
        this.context = StoreApplication.getAppContext();
        settings = HttpTaskManager.getInstance();
    }

    public void load() {
        if (loading) {
            Logger.debug("ads_tag", "fb ads config is loading");
        } else {
            loading = true;
            request = new FbConfigRequest(context);
            request.setListener(this);
            // The loader's hash code serves as the request's task id.
            request.setTaskId(hashCode());
            settings.execute(request);
        }
    }

    public void cancel() {
        if (request != null) {
            settings.cancelTask(request);
        }
        // Dropping the callback means a result that arrives after cancel is not forwarded.
        callback = null;
    }

    @Override
    public void onFailed(int taskId, int errCode) {
        loading = false;
        if (callback != null) {
            callback.onFailed(taskId, errCode);
        }
    }

    @Override
    public void onSuccess(int taskId) {
        loading = false;
        if (callback != null) {
            callback.onSuccess(taskId);
        }
    }
}
