/*
 * Callback interface taking an integer status and a package name.
 */
package com.baidu.androidstore.clean.appinfo;

public interface AppInfoListener {
    public void onResult(int status, String pkgName);
}
