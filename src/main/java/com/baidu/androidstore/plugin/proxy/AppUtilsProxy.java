/*
 * Builds an app's appKey string from its package name and version code.
 */
package com.baidu.androidstore.plugin.proxy;

public interface AppUtilsProxy {

    String generateAppKey(String packageName, int versionCode);

}
