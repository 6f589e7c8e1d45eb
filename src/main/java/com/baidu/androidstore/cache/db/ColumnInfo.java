/*
 * One table column as parsed by TableInfo: its SQL type, reflected field and annotation.
 */
package com.baidu.androidstore.cache.db;

import com.baidu.androidstore.db.annotation.Column;

import java.lang.reflect.Field;

public class ColumnInfo {
	public String columnType;
	public Field field;
	public Column annotation;
}
