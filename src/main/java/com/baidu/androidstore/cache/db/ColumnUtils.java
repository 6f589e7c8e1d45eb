/*
 * Derives table names, column names and SQLite column types from annotations and reflected fields.
 * TableInfo uses all three when it builds a schema, and BaseDao uses the column name as the key in
 * nested JSON.
 */
package com.baidu.androidstore.cache.db;

import android.text.TextUtils;

import com.baidu.androidstore.db.annotation.Column;
import com.baidu.androidstore.db.annotation.Table;

import java.lang.reflect.Field;

public class ColumnUtils {
	/**
	 * An empty annotation name falls back to the lowercased field name, so a field userName
	 * becomes column username.
	 */
	public static String getColumnName(Column column, Field field) {
		String columnName = column.name();
		if (TextUtils.isEmpty(columnName)) {
			columnName = field.getName().toLowerCase();
		}
		return columnName;
	}

	public static String getTableName(Table table, Class<?> clazz) {
		String tableName = table.name();
		if (TextUtils.isEmpty(tableName)) {
			tableName = clazz.getName().toLowerCase();
		}
		return tableName;
	}

	/**
	 * Ints, longs, shorts, booleans and enums map to INTEGER, and floats and doubles to FLOAT.
	 * Strings and every other type, which BaseDao stores as text, map to TEXT.
	 */
	public static String getSqlType(Field field) {
		String type = "TEXT"; // default

		Class<?> fieldType = field.getType();
		if (int.class == fieldType || Integer.class == fieldType) {
			type = "INTEGER";
		} else if (String.class == fieldType) {
			type = "TEXT";
		} else if (long.class == fieldType || Long.class == fieldType) {
			type = "INTEGER";
		} else if (boolean.class == fieldType || Boolean.class == fieldType) {
			type = "INTEGER";
		} else if (Enum.class.isAssignableFrom(fieldType)) {
			type = "INTEGER";// enum value should be his ordinal
		} else if (float.class == fieldType || Float.class == fieldType) {
			type = "FLOAT";
		} else if (short.class == fieldType || Short.class == fieldType) {
			type = "INTEGER";
		} else if (double.class == fieldType || Double.class == fieldType) {
			type = "FLOAT";
		}

		return type;
	}
}
