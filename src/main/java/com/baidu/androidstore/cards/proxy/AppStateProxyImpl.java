/*
 * Answers plugin queries for an app's state by asking the host AppStateManager, then maps the host
 * enum to the plugin enum by constant name.
 */
package com.baidu.androidstore.cards.proxy;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.plugin.proxy.AppStateEnumProxy;
import com.baidu.androidstore.plugin.proxy.AppStateProxy;

public class AppStateProxyImpl implements AppStateProxy {
    @Override
    public AppStateEnumProxy queryAppState(String packageName) {
        // valueOf matches by name, so each AppState constant returned here needs a same-named
        // AppStateEnumProxy constant. Otherwise IllegalArgumentException reaches the caller.
        return AppStateEnumProxy.valueOf(AppStateManager.getInstance(StoreApplication.getAppContext())
                .getAppState(packageName).name());
    }
}
