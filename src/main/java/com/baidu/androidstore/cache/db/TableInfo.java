/*
 * Describes one entity's table, reflected once from the entity class: the table name, an ordered
 * column map, an optional Indexed key column and an optional PrimaryKey id field. BaseDao reads
 * these to map rows. As a DbCallback, the same object creates, upgrades and drops its table for
 * DbHelper. Both constructors validate the class at once, so a badly annotated entity fails when
 * its TableInfo is built.
 */
package com.baidu.androidstore.cache.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.androidstore.db.annotation.Column;
import com.baidu.androidstore.db.annotation.Indexed;
import com.baidu.androidstore.db.annotation.PrimaryKey;
import com.baidu.androidstore.db.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class TableInfo<T> implements DbCallback {

	private String tableName;

	private Map<String, ColumnInfo> columns;

	private Table tableAnnotation;

	private String keyColumn;

	private Field keyField;

	private Field idField;
	
	private Class<T> entityClass;

	/**
	 * For subclasses that fix T, such as new TableInfo<User>() {}. The entity class is read from
	 * the generic superclass, so plain new TableInfo() would fail the ParameterizedType cast.
	 */
	public TableInfo() {
		ParameterizedType type = (ParameterizedType) getClass()
				.getGenericSuperclass();
		entityClass = (Class<T>) type.getActualTypeArguments()[0];
		parseFields();
	}
	
	TableInfo(Class<T> clazz) {
		entityClass = clazz;
		parseFields();
	}

	/**
	 * The class needs a Table annotation that yields a name, and at least one Column. It may have
	 * at most one PrimaryKey field, which must be long or Long, and at most one Indexed Column. It
	 * also needs at least one of the Indexed column or the PrimaryKey field. The PrimaryKey field
	 * stays out of the column map because it maps to _id.
	 */
	private void parseFields() {
		Class<T> clazz = entityClass;
		// Get table name
		if (clazz.isAnnotationPresent(Table.class)) {
			tableAnnotation = clazz.getAnnotation(Table.class);
			tableName = ColumnUtils.getTableName(tableAnnotation, clazz);
		}
		if (TextUtils.isEmpty(tableName)) {
			throw new IllegalArgumentException(
					"Annotation DBTable name should not be null!");
		}

		// LinkedHashMap keeps columns in the order getDeclaredFields returned them, and that order
		// becomes the column order in CREATE TABLE.
		columns = new LinkedHashMap<String, ColumnInfo>();
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			Indexed keyAnn = null;
			if (field.isAnnotationPresent(PrimaryKey.class)) {
				if (idField == null) {
					Class<?> fieldType = field.getType();
					if (long.class == fieldType || Long.class == fieldType) {
						idField = field;
					} else {
						throw new IllegalArgumentException(
								"DBColumnId filed should be long or Long type!");
					}
				} else {
					throw new IllegalArgumentException(
							"DBTable can not contain one more DBColumnId filed!");
				}
			} else {
				Column column = field.getAnnotation(Column.class);
				if (column != null) {
					String columnName = ColumnUtils.getColumnName(column, field);
					ColumnInfo info = new ColumnInfo();
					info.columnType = ColumnUtils.getSqlType(field);
					info.field = field;
					info.annotation = column;
					columns.put(columnName, info);
					
					//look for key column to replace DBColumnId
					keyAnn = field.getAnnotation(Indexed.class);
					if (keyAnn != null) {
						if (keyColumn == null) {
							keyColumn = columnName;
							keyField = field;
						} else {
							throw new IllegalArgumentException(
									"DBTable can not contain one more DBColumnKey filed!");
						}
					}
				}
			}
		}
		
		//check keys
		if (columns.size() == 0) {
			throw new IllegalArgumentException(
					"DBTable should contain a DBColumn field!");
		}
		if (keyField == null) { //if keyField is null, switch to DBColumnId
			if (idField == null) {
				throw new IllegalStateException(
						"DBTable should contain a DBColumnKey or DBColumnId!");
			}
		}

	}

	public Class<T> getEntityClass() {
		return entityClass;
	}

	/**
	 * Reads the Indexed field, or the PrimaryKey field when there is none, as a string for a where
	 * argument. A null field value becomes the text "null".
	 */
	public String getKeyValue(T entity) {
		String value = null;
		if (keyField != null) {
			try {
				value = String.valueOf(keyField.get(entity));
			} catch (IllegalAccessException e) {
				throw new DaoException(e);
			} catch (IllegalArgumentException e) {
				throw new DaoException(e);
			}
		} else {
			try {
				value = String.valueOf(idField.get(entity));
			} catch (IllegalAccessException e) {
				throw new DaoException(e);
			} catch (IllegalArgumentException e) {
				throw new DaoException(e);
			}
		}
		return value;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(getCreateSql());
	}

	/**
	 * Example with table version 2: upgrading from 1 to 3 creates the table. Upgrading from 2 to 3
	 * instead adds each column whose version is 3, since columns at or below the table version are
	 * already in its CREATE statement.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		final int version = tableAnnotation.version();
		if (oldVersion < version && newVersion >= version) {
			db.execSQL(getCreateSql());
		} else {
			for (Entry<String, ColumnInfo> entry : columns.entrySet()) {
				String columnName = entry.getKey();
				ColumnInfo info = entry.getValue();
				int columnVersion = info.annotation.version();
				if (oldVersion < columnVersion && newVersion >= columnVersion
						&& columnVersion > version) {
					DbHelper.addColumn(db, tableName, columnName,
							info.columnType);
				}
			}
		}
	}

	public String getTableName() {
		return tableName;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		db.execSQL(getDropSql());
	}

	/**
	 * Example: table user with columns name TEXT and age INTEGER gives CREATE TABLE user (_id
	 * INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,age INTEGER); and BaseDao relies on _id coming
	 * first.
	 */
	public String getCreateSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE").append(" ").append(tableName);
		sb.append(" ").append("(").append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Entry<String, ColumnInfo> entry : columns.entrySet()) {
			String columnName = entry.getKey();
			ColumnInfo info = entry.getValue();
			sb.append(",").append(columnName).append(" ")
					.append(info.columnType);
		}
		sb.append(")");
		sb.append(";");
		return sb.toString();
	}
	
	public String getDropSql() {
		return "DROP TABLE IF EXISTS " + tableName;
	}

	/**
	 * Pairs with getKeyValue: the Indexed column when there is one, otherwise _id, matched against
	 * the PrimaryKey value.
	 */
	public String getKeyColumn() {
		if (keyField != null) {
			return keyColumn;
		}
		return "_id";
	}

	public Field getIdField() {
		return idField;
	}

	public Map<String, ColumnInfo> getColumns() {
		return columns;
	}
}
