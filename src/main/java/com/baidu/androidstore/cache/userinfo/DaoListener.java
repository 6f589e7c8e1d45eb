/*
 * Callbacks a DAO raises; both loadAll methods call onLoaded after loading.
 */
package com.baidu.androidstore.cache.userinfo;

/**
 * Dao回调接口
 */
public interface DaoListener {

    void onLoaded();

    void onChanged();

}
