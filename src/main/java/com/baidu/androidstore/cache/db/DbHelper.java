/*
 * Opens the SQLite database and builds its schema in two layers: first the tables of the
 * SchemaCallback passed in, then every callback from TableFactory.getAllEntities. An upgrade runs
 * the subclass's migrate, followed by each callback's onUpgrade. A downgrade, or any throwable
 * during an upgrade, drops and recreates every table in both layers, so their stored rows are
 * lost.
 */
package com.baidu.androidstore.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.androidstore.database.SchemaCallback;

public abstract class DbHelper extends SQLiteOpenHelper {
	private SchemaCallback tableManager;
	
	public DbHelper(Context context, String name, CursorFactory factory,
			int version, SchemaCallback tableManager) {
		super(context, name, factory, version);
		this.tableManager = tableManager;
		if (tableManager == null) {
			throw new IllegalArgumentException("IDBTableManager should not be null");
		}
	}
	
	public abstract void migrate(SQLiteDatabase db, int oldVersion, int newVersion);
	
	/**
	 * Joins non-null entries with a comma and space, so {"a", null, "b"} gives "a, b" and an
	 * all-null array gives an empty string.
	 */
	public static String join(String[] s) {
		StringBuilder sb = new StringBuilder();
		int len = s.length;
		for (int i = 0; i < len; ++i) {
			String name = s[i];
			if (name != null) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(name);
			}
		}
		return sb.toString();
	}
	
	private void createAllTables(SQLiteDatabase db) {
		DbCallback[] tables = TableFactory.getAllEntities();
		for (DbCallback callback : tables) {
			callback.onCreate(db);
		}
	}
	
	public static void addColumn(SQLiteDatabase db, String table, String columnName, String columnType) {
		String sql = "ALTER TABLE" + " " + table + " " + 
				"ADD COLUMN" + " " + columnName + " " + columnType;
		db.execSQL(sql);
	}
	
	/**
	 * Each callback's onOpen serves as the drop step; for TableInfo it runs DROP TABLE IF EXISTS.
	 */
	private void dropAllTables(SQLiteDatabase db) {
		DbCallback[] tables = TableFactory.getAllEntities();
		for (DbCallback callback : tables) {
			callback.onOpen(db);
		}
	}
	
	private void upgradeAllTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		DbCallback[] tables = TableFactory.getAllEntities();
		for (DbCallback callback : tables) {
			callback.onUpgrade(db, oldVersion, newVersion);
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (tableManager != null) {
			tableManager.createTables(db);
		}
		createAllTables(db);
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (tableManager != null) {
			tableManager.dropTables(db);
			tableManager.createTables(db);
		}
		dropAllTables(db);
		createAllTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion > newVersion) {
			onDowngrade(db, oldVersion, newVersion);
		} else {
			boolean error = false;
			try {
				migrate(db, oldVersion, newVersion);
				upgradeAllTables(db, oldVersion, newVersion);
			} catch (Throwable e) {
                e.printStackTrace();
                error = true;
            }
			// SQLiteOpenHelper runs onUpgrade inside a transaction. Ending it without marking it
			// successful rolls back the partial migration, and the new transaction then holds the
			// rebuild of every table.
			if (error) {
				db.endTransaction();
				db.beginTransaction();
				if (tableManager != null) {
					tableManager.dropTables(db);
					tableManager.createTables(db);
				}
				dropAllTables(db);
				createAllTables(db);
			}
		}
	}
}
