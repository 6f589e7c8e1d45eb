/*
 * Looks up the current AppStateEnumProxy value for an app, given its appKey string.
 */
package com.baidu.androidstore.plugin.proxy;

public interface AppStateProxy {

    AppStateEnumProxy queryAppState(String appKey);

}
