/*
 * A trash item whose deletion marks it deleted and kills the process of its package instead of
 * running the inherited file deletion.
 */
package com.baidu.androidstore.clean.cache;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.clean.net.PackageHelper;

public class CacheDeleteItem extends TrashItem {
    @Override
    public void deleteFile() {
        deleted = true;
        PackageHelper.killProcess(StoreApplication.getAppContext(), pkgName);
    }
}
