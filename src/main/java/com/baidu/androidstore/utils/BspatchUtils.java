/*
 * Applies a binary patch through the native bspatch library. The static block loads the library
 * and records the app's lib directory. applyPatch passes that path with the old, new and patch
 * file paths to the native call and returns false on any Throwable.
 */
package com.baidu.androidstore.utils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppManagerUtils;

public class BspatchUtils {

    private static String libPath = "";

    static {
        try {
            System.loadLibrary("bspatch");
            libPath = StoreApplication.getAppContext().getFilesDir().getParent() + "/lib";
        } catch (Throwable e) {
            // If isSystemAppInstalled is true, the exception escapes the static block and the
            // class fails to initialize. Otherwise libPath stays empty, and applyPatch returns
            // false because the native call throws.
            if (AppManagerUtils.isSystemAppInstalled(StoreApplication.getAppContext())) {
                throw new IllegalStateException("can not load library", e);
            } else {
                e.printStackTrace();
            }
        }
    }

    public static native boolean patch(String libPath, String old, String newf, String patch);

    public static boolean applyPatch(String old, String newf, String patch) {
        boolean result = false;
        try {
            result = patch(libPath, old, newf, patch);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
}
