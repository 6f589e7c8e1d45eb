/*
 * Creates a DAO for any entity class without writing a subclass. The anonymous BaseDao holds the
 * application context, builds its TableInfo through TableFactory on first use and then reuses it.
 */
package com.baidu.androidstore.cache.db;

import android.content.Context;

public class DaoFactory {
	public static <T> BaseDao<T> create(Context context, final Class<T> entity) {
		BaseDao<T> dao = new BaseDao<T>(context.getApplicationContext()) {
			private TableInfo tableInfo;
			@SuppressWarnings("unchecked")
			@Override
			protected TableInfo<T> getTableInfo() {
				if (tableInfo == null) {
					tableInfo = TableFactory.getTable(entity);
				}
				return tableInfo;
			}
		};
		return dao;
	}
}
