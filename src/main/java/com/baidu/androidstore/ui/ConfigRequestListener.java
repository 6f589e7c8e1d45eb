package com.baidu.androidstore.ui;

import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.settings.CacheConfigState;
import com.baidu.androidstore.utils.Logger;

/**
 * The launcher's listener for the client config request; the request applies the config itself,
 * so this only reports how it ended.
 */
class ConfigRequestListener implements TaskCallback {

    @Override
    public void onSuccess(int taskId) {
        Logger.d("LauncherActivity", "client config loaded, applied:" + CacheConfigState.loaded);
    }

    @Override
    public void onFailed(int taskId, int errorCode) {
        Logger.d("LauncherActivity", "client config request failed:" + errorCode);
    }
}
