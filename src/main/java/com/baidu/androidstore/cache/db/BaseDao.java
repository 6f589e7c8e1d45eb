/*
 * Maps entity objects to and from SQLite rows by reflection over fields marked with Column, using
 * the TableInfo that a subclass supplies through getTableInfo. toContentValues turns an entity
 * into a row for save and update, and readEntity rebuilds one from the current cursor row for
 * findById and findAll. A field whose type is itself a Table class is nested as a JSON object
 * through toJson and fromJson. Other complex types go through JsonHelper or through named
 * serialize and deserialize methods. Each database call first checks isOpen and does nothing when
 * the database is not open, and reflection and JSON failures surface as the unchecked
 * DaoException.
 */
package com.baidu.androidstore.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.androidstore.db.annotation.Column;
import com.baidu.androidstore.db.annotation.Table;
import com.baidu.androidstore.utils.ReflectUtil;
import com.baidu.json.JsonException;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * T is the entity class described by getTableInfo; getDatabase, isOpen, whereId and listener come
 * from the superclass.
 */
public abstract class BaseDao<T> extends com.baidu.androidstore.cache.userinfo.BaseDao {
	
	public BaseDao(Context context) {
		super(context);
	}
	
	/**
	 * Builds a JSON object keyed by column name from the Column fields declared directly on obj's
	 * class, so inherited fields are skipped. It picks a conversion by field type in the same
	 * order as toContentValues. A null obj yields an empty object, which callers treat as nothing
	 * to store.
	 */
	private JsonObject toJson(Object obj) {
		JsonObject json = JsonHelper.newJsonObject();
		if (obj == null) {
			return json;
		}

		Field[] fields = obj.getClass().getDeclaredFields();
		for (Field field : fields) {
			if (field.isAnnotationPresent(Column.class)) {
				Column column = field.getAnnotation(Column.class);
				final String columnName = ColumnUtils.getColumnName(column, field);
				try {
					Class<?> fieldType = field.getType();
					field.setAccessible(true);
					// Boxed and primitive types share a branch because field.get always returns
					// the boxed form.
					if (int.class == fieldType || Integer.class == fieldType) {
						Integer value = (Integer) field.get(obj);
						json.putValue(columnName, value);
					} else if (String.class == fieldType) {
						json.putValue(columnName, field.get(obj));
					} else if (long.class == fieldType || Long.class == fieldType) {
						json.putValue(columnName, (Long) field.get(obj));
					} else if (boolean.class == fieldType || Boolean.class == fieldType) {
						json.putValue(columnName, (Boolean) field.get(obj));
					} else if (fieldType.isEnum()) {
						Object argument = field.get(obj);
						Integer value = (Integer) ReflectUtil.invoke(argument, "ordinal", null, null);
						json.putValue(columnName, value);
					} else if (float.class == fieldType || Float.class == fieldType) {
						Float value = (Float) field.get(obj);
						json.putValue(columnName, value);
					} else if (short.class == fieldType || Short.class == fieldType) {
						Short value = (Short) field.get(obj);
						json.putValue(columnName, value);
					} else if (double.class == fieldType || Double.class == fieldType) {
						Double value = (Double) field.get(obj);
						json.putValue(columnName, value);
					} else {
						// With no serializeMethod, a nested Table class is recursed into. Any
						// other type is round-tripped through JsonHelper, so it is embedded as a
						// JSON object rather than a quoted string. With a serializeMethod, that
						// no-argument method on the value supplies a string.
						Object value = field.get(obj);
						final String serializeMethod = column.serializeMethod();
						if (TextUtils.isEmpty(serializeMethod)) {
							if (fieldType.isAnnotationPresent(Table.class)) {
								JsonObject jsonTable = toJson(value);
								// An empty nested object is left out, so the key is absent rather
								// than holding an empty object.
								if (jsonTable.size() > 0) {
									json.putValue(columnName, jsonTable);
								}
							} else {
								String jsonValue = JsonHelper.toJsonString(
										value);
								json.putValue(columnName, 
										JsonHelper.parseJsonObject(
												jsonValue));
							}
						} else {
							String serializedValue = (String) ReflectUtil.invoke(value, serializeMethod, null, null);
							json.putValue(columnName, serializedValue);
						}
					}
				} catch (IllegalAccessException e) {
					// Checked reflection and JSON errors are rethrown unchecked so callers need
					// not declare them.
					throw new DaoException(e);
				} catch (IllegalArgumentException e) {
					throw new DaoException(e);
				} catch (JsonException e) {
					throw new DaoException(e);
				} catch (NoSuchMethodException e) {
					throw new DaoException(e);
				} catch (InvocationTargetException e) {
					throw new DaoException(e);
				}
			}
		}
		return json;
	}

	/**
	 * Walks the table's column map rather than the class's fields, so only the columns TableInfo
	 * registered are written. The PrimaryKey field is not among them, which leaves _id to SQLite.
	 * Numbers, strings and booleans go in directly, enums as ordinals, and other types are
	 * flattened to strings.
	 */
	public ContentValues toContentValues(T obj) {
		ContentValues values = new ContentValues();
		Map<String, ColumnInfo> columns = getTableInfo().getColumns();
		Field field = null;
		for (Entry<String, ColumnInfo> column : columns.entrySet()) {
			String columnName = column.getKey();
			ColumnInfo info = column.getValue();
			field = info.field;
			try {
				Class<?> fieldType = field.getType();
				field.setAccessible(true);
				if (int.class == fieldType || Integer.class == fieldType) {
					Integer value = (Integer) field.get(obj);
					values.put(columnName, value);
				} else if (String.class == fieldType) {
					values.put(columnName, (String) field.get(obj));
				} else if (long.class == fieldType || Long.class == fieldType) {
					values.put(columnName, (Long) field.get(obj));
				} else if (boolean.class == fieldType || Boolean.class == fieldType) {
					values.put(columnName, (Boolean) field.get(obj));
				} else if (fieldType.isEnum()) {
					Object argument = field.get(obj);
					Integer value = (Integer) ReflectUtil.invoke(argument, "ordinal", null, null);
					values.put(columnName, value);
				} else if (float.class == fieldType || Float.class == fieldType) {
					Float value = (Float) field.get(obj);
					values.put(columnName, value);
				} else if (short.class == fieldType || Short.class == fieldType) {
					Short value = (Short) field.get(obj);
					values.put(columnName, value);
				} else if (double.class == fieldType || Double.class == fieldType) {
					Double value = (Double) field.get(obj);
					values.put(columnName, value);
				} else {
					// With no serializeMethod, a nested Table object becomes the text of toJson
					// and any other object becomes its JSON string. With one, the named method is
					// invoked on the entity itself and must return a String.
					final String serializeMethod = info.annotation.serializeMethod();
					if (TextUtils.isEmpty(serializeMethod)) {
						Object value = field.get(obj);
						if (fieldType.isAnnotationPresent(Table.class)) {
							JsonObject jsonTable = toJson(value);
							// An empty nested object leaves the column out of values, so an update
							// keeps the stored value and an insert leaves it NULL.
							if (jsonTable.size() > 0) {
								values.put(columnName, jsonTable.toString());
							}
						} else {
							String jsonValue = JsonHelper.toJsonString(value);
							values.put(columnName, jsonValue);
						}
					} else {
						String serializedValue = (String) ReflectUtil.invoke(obj, serializeMethod, null, null);
						values.put(columnName, serializedValue);
					}

				}
			} catch (IllegalAccessException e) {
				throw new DaoException(e);
			} catch (IllegalArgumentException e) {
				throw new DaoException(e);
			} catch (JsonException e) {
				throw new DaoException(e);
			} catch (NoSuchMethodException e) {
				throw new DaoException(e);
			} catch (InvocationTargetException e) {
				throw new DaoException(e);
			}
		}
		return values;
	}

	/**
	 * Queries with the clause whereId builds for id and maps only the first matching row. It
	 * returns null when nothing matches or the database is not open.
	 */
	public T findById(long id) {
		SQLiteDatabase db = getDatabase();
		T entity = null;
		if (isOpen(db)) {
			final String table = getTableInfo().getTableName();
			Cursor cursor = null;
			try {
				String whereId = whereId(id, null);
				// A null column list selects every column in table order, which readEntity relies
				// on when it reads _id at index 0.
				cursor = db.query(table, null, whereId, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					entity = readEntity(cursor);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return entity;
	}

	/**
	 * Creates a fresh entity through its no-argument constructor, then fills it from the cursor's
	 * current row, so the cursor must already be positioned. Other columns are found by name with
	 * getColumnIndex, so their order does not matter.
	 */
	public T readEntity(Cursor cursor) {
		Class<T> clazz = getTableInfo().getEntityClass();
		T obj;
		try {
			obj = clazz.newInstance();
		} catch (InstantiationException e) {
			throw new DaoException(e);
		} catch (IllegalAccessException e) {
			throw new DaoException(e);
		}

		Field idField = getTableInfo().getIdField();
		if (idField != null) {
			try {
				// Every table that getCreateSql builds has _id as its first column, so index 0
				// holds the row id.
				idField.setLong(obj, cursor.getLong(0));
			} catch (IllegalAccessException e) {
				throw new DaoException(e);
			} catch (IllegalArgumentException e) {
				throw new DaoException(e);
			}
		}

		Map<String, ColumnInfo> columns = getTableInfo().getColumns();
		Field field = null;
		for (Entry<String, ColumnInfo> column : columns.entrySet()) {
			String columnName = column.getKey();
			ColumnInfo info = column.getValue();
			field = info.field;
			try {

				Class<?> fieldType = field.getType();
				field.setAccessible(true);
				if (int.class == fieldType || Integer.class == fieldType) {
					int value = cursor.getInt(cursor.getColumnIndex(columnName));
					field.set(obj, value);
				} else if (String.class == fieldType) {
					String value = cursor.getString(cursor.getColumnIndex(columnName));
					field.set(obj, value);
				} else if (long.class == fieldType || Long.class == fieldType) {
					long value = cursor.getLong(cursor.getColumnIndex(columnName));
					field.set(obj, value);
				} else if (boolean.class == fieldType || Boolean.class == fieldType) {
					int value = cursor.getInt(cursor.getColumnIndex(columnName));
					// Booleans are stored as 0/1 integers, and any nonzero value reads back as
					// true.
					field.set(obj, 0 != value);
				} else if (fieldType.isEnum()) {
					int value = cursor.getInt(cursor.getColumnIndex(columnName));
					// The stored ordinal indexes values(). For example 2 selects the third
					// constant, and an index past the end throws ArrayIndexOutOfBoundsException,
					// which the catches here do not wrap.
					Object[] result = (Object[]) ReflectUtil.invokeStatic(fieldType, "values", null, null);
					field.set(obj, result[value]);
				} else if (float.class == fieldType || Float.class == fieldType) {
					float value = cursor.getFloat(cursor.getColumnIndex(columnName));
					field.set(obj, value);
				} else if (short.class == fieldType || Short.class == fieldType) {
					short value = cursor.getShort(cursor.getColumnIndex(columnName));
					field.set(obj, value);
				} else if (double.class == fieldType || Double.class == fieldType) {
					double value = cursor.getDouble(cursor.getColumnIndex(columnName));
					field.set(obj, value);
				} else {
					// Text written by toContentValues is decoded the way it was encoded: nested
					// Table JSON via fromJson and other JSON via parseBean. Otherwise the entity's
					// named deserializeMethod receives the raw text and must set the field itself.
					final String deserializeMethod = column.getValue().annotation.deserializeMethod();
					String fieldValue = cursor.getString(cursor.getColumnIndex(columnName));
					if (TextUtils.isEmpty(deserializeMethod)) {
						if (fieldType.isAnnotationPresent(Table.class)) {
							JsonObject json = JsonHelper.parseJsonObject(fieldValue);
							Object value = fromJson(fieldType, json);
							field.set(obj, value);
						} else {
							field.set(obj, JsonHelper.parseBean(fieldValue, fieldType));
						}
					} else {
						ReflectUtil.invoke(obj, deserializeMethod, new Class<?>[] { String.class }, new Object[] { fieldValue });
					}
				}
			} catch (IllegalAccessException e) {
				throw new DaoException(e);
			} catch (IllegalArgumentException e) {
				throw new DaoException(e);
			} catch (JsonException e) {
				throw new DaoException(e);
			} catch (NoSuchMethodException e) {
				throw new DaoException(e);
			} catch (InvocationTargetException e) {
				throw new DaoException(e);
			}
		}
		return obj;
	}

	/**
	 * Inverse of toJson: instantiates clazz through its no-argument constructor and reads each
	 * declared Column field from json by column name. It recurses for fields whose type is another
	 * Table class.
	 */
	public Object fromJson(Class<?> clazz, JsonObject json) {
		Object obj;
		try {
			obj = clazz.newInstance();
		} catch (InstantiationException e) {
			throw new DaoException(e);
		} catch (IllegalAccessException e) {
			throw new DaoException(e);
		}
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			if (field.isAnnotationPresent(Column.class)) {
				Column column = field.getAnnotation(Column.class);
				String columnName = ColumnUtils.getColumnName(column, field);
				try {

					Class<?> fieldType = field.getType();
					field.setAccessible(true);
					if (int.class == fieldType || Integer.class == fieldType) {
						int value = json.getIntValue(columnName);
						field.set(obj, value);
					} else if (String.class == fieldType) {
						String value = json.getStringValue(columnName);
						field.set(obj, value);
					} else if (long.class == fieldType || Long.class == fieldType) {
						long value = json.getLongValue(columnName);
						field.set(obj, value);
					} else if (boolean.class == fieldType || Boolean.class == fieldType) {
						boolean value = json.getBoolean(columnName);
						field.set(obj, value);
					} else if (fieldType.isEnum()) {
						int value = json.getIntValue(columnName);
						Object[] result = (Object[]) ReflectUtil.invokeStatic(fieldType, "values", null, null);
						field.set(obj, result[value]);
					} else if (float.class == fieldType || Float.class == fieldType) {
						float value = json.getFloat(columnName);
						field.set(obj, value);
					} else if (short.class == fieldType || Short.class == fieldType) {
						short value = json.getShort(columnName);
						field.set(obj, value);
					} else if (double.class == fieldType || Double.class == fieldType) {
						double value = json.getDouble(columnName);
						field.set(obj, value);
					} else {
						final String deserializeMethod = column.deserializeMethod();
						// Non-primitive values are expected as nested JSON objects, the form
						// toJson gives Table fields and JsonHelper-encoded fields.
						JsonObject fieldValue = json.getObjectValue(columnName);
						if (TextUtils.isEmpty(deserializeMethod)) {
							if (fieldType.isAnnotationPresent(Table.class)) {
								Object value = fromJson(fieldType, fieldValue);
								field.set(obj, value);
							} else {
								field.set(obj, JsonHelper.parseBean(fieldValue.toString(), fieldType));
							}
						} else {
							ReflectUtil.invoke(obj, deserializeMethod, new Class<?>[] { String.class }, new Object[] { fieldValue.toString() });
						}
					}
				} catch (IllegalAccessException e) {
					throw new DaoException(e);
				} catch (IllegalArgumentException e) {
					throw new DaoException(e);
				} catch (JsonException e) {
					throw new DaoException(e);
				} catch (NoSuchMethodException e) {
					throw new DaoException(e);
				} catch (InvocationTargetException e) {
					throw new DaoException(e);
				}
			}
		}
		return obj;
	}

	/**
	 * Appends every row of the table to the caller's list without clearing it first, then notifies
	 * the listener once the cursor is closed. Nothing is added and no one is notified when the
	 * database is not open.
	 */
	public void findAll(List<T> list) {
		SQLiteDatabase db = getDatabase();
		if (isOpen(db)) {
			final String table = getTableInfo().getTableName();
			Cursor cursor = null;
			try {
				cursor = db.query(table, null, null, null, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						T entity = readEntity(cursor);
						list.add(entity);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			if (listener != null) {
				listener.onLoaded();
			}
		}
	}
	
	/**
	 * Hook for subclasses to veto an update of an existing row: the cursor is positioned on that
	 * row and values holds the new data. The default always updates.
	 */
	protected boolean shouldUpdate(Cursor cursor, T entity, ContentValues values) {
		return true;
	}

	/**
	 * Upserts by the table's key. A row matching getKeyColumn and getKeyValue is updated through
	 * its _id; otherwise a new row is inserted and the generated id is written back into the
	 * PrimaryKey field.
	 */
	public void save(T entity) {
		SQLiteDatabase db = getDatabase();
		if (isOpen(db)) {
			TableInfo<T> info = getTableInfo();
			String table = info.getTableName();
			Cursor cursor = null;
			try {
				final String key = info.getKeyColumn();
				final String value = info.getKeyValue(entity);
				// Example: with an Indexed column pkg and an entity whose pkg is a.b, this selects
				// rows where pkg equals a.b. Without an Indexed column it matches _id against the
				// PrimaryKey value.
				cursor = db.query(table, null, key + "=?", new String[] { value }, null, null, null);
				ContentValues values = toContentValues(entity);
				if (cursor != null && cursor.moveToFirst()) {
					long id = cursor.getLong(0);
					if (shouldUpdate(cursor, entity, values)) {
						db.update(table, values, whereId(id, null), null);
					}
				} else {
					// The row id returned by insert becomes the entity's id, so a later save can
					// find the row by _id when there is no Indexed key.
					long id = db.insert(table, "nullcol", values);
					Field idField = info.getIdField();
					if (idField != null) {
						try {
							idField.setLong(entity, id);
						} catch (IllegalAccessException e) {
							throw new DaoException(e);
						} catch (IllegalArgumentException e) {
							throw new DaoException(e);
						}
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * Rewrites every row whose key column equals the entity's key value. Unlike save it never
	 * inserts, so if no row matches, nothing is written.
	 */
	public void update(T entity) {
		SQLiteDatabase db = getDatabase();
		if (isOpen(db)) {
			final String table = getTableInfo().getTableName();
			final String key = getTableInfo().getKeyColumn();
			final String value = getTableInfo().getKeyValue(entity);
			db.update(table, toContentValues(entity), key +"=?", new String[] {value});
		}

	}

	/**
	 * Called many times per operation; findById alone reaches it once directly and three more
	 * times through readEntity. DaoFactory's implementation caches the result.
	 */
	protected abstract TableInfo<T> getTableInfo();

	/**
	 * A null entity is ignored; otherwise every row matching the entity's key value is removed.
	 */
	public void delete(T entity) {
		if (entity != null) {
			SQLiteDatabase db = getDatabase();
			if (isOpen(db)) {
				final String table = getTableInfo().getTableName();
				final String key = getTableInfo().getKeyColumn();
				final String value = getTableInfo().getKeyValue(entity);
				db.delete(table, key + "=?", new String[] {value});

			}
		}
	}
}
