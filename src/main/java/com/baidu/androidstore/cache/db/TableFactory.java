/*
 * Builds one TableInfo per entity class on first request and caches it by Class object behind a
 * soft reference, so the collector may drop an entry under memory pressure and the next getTable
 * call rebuilds it. getAllEntities returns the registered entity tables through the same cache.
 */
package com.baidu.androidstore.cache.db;

import com.baidu.androidstore.db.model.UserEntity;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 动态表工厂类，通过此类可获取一个Entity所对应的TableInfo。
 */
public class TableFactory {
    private static HashMap<Class<?>, SoftReference<DbCallback>> cache = new HashMap<Class<?>, SoftReference<DbCallback>>();

    private static HashMap<Class<?>, SoftReference<DbCallback>> tableCache = new HashMap<Class<?>, SoftReference<DbCallback>>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> TableInfo<T>  getTable(Class<T> clazz) {
        SoftReference<DbCallback> tableRef = tableCache.get(clazz);
        TableInfo<T> table;
        if (tableRef != null) {
            // A cleared soft reference gives null here, so the lookup falls through to a rebuild.
            table = (TableInfo<T>) tableRef.get();
            if (table != null) return table;
        }

        // Throws DaoException for a class that is itself a DbCallback, before anything is built or
        // cached.
        if (DbCallback.class.isAssignableFrom(clazz)) {
            throw new DaoException("produceTable error! " + clazz
                    + "should be the Class type of a persistent object ");
        }
        table = new TableInfo<T>(clazz);
        tableCache.put(clazz, new SoftReference<DbCallback>(table));
        return table;
    }

    public static DbCallback[] getAllEntities() {
        return new DbCallback[]{ getTable(UserEntity.class) };
    }
}
