/*
 * Lets plugins build package keys through AppManagerUtils.buildPackageKey, passing the package
 * name and action through unchanged.
 */
package com.baidu.androidstore.cards.proxy;

import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.plugin.proxy.AppUtilsProxy;

public class AppUtilsProxyImpl implements AppUtilsProxy {

    @Override
    public String generateAppKey(String packageName, int action) {
        return AppManagerUtils.buildPackageKey(packageName, action);
    }
}
