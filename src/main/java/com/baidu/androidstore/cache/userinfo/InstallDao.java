/*
 * Keeps the "installs" SQLite table in step with a set of InstalledAppInfo records keyed by the
 * appkey column. replaceAll swaps the whole table in one transaction, loadAll appends every row to
 * a caller's list, and save and deleteByKey pass single-row work to executeSafely. toContentValues
 * writes columns by name while fromCursor reads them back by position, so the two must stay
 * paired. Each worker returns without touching the table when the database is not open.
 */
package com.baidu.androidstore.cache.userinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.androidstore.appmanager.InstalledAppInfo;
import com.baidu.androidstore.db.table.InstallsTable;

import java.util.Collection;
import java.util.List;

/**
 * Handle database operations on "installs" table.
 */
public class InstallDao extends BaseDao {

	public InstallDao(Context context) {
		super(context);
	}
	
	public void replaceAll(final Collection<InstalledAppInfo> installed) {
		new SafeTask() {		
			@Override
			public void runTask() {
				SQLiteDatabase db = getDatabase();
				if (!isOpen(db)) {
					return;
				}
				
				int count = 0;
				try {
					// The delete and all inserts share one transaction: setTransactionSuccessful
					// is reached only if none of them throws, and endTransaction then commits,
					// otherwise rolls back, so the old rows survive a failed replace. An empty
					// collection leaves the table empty.
					db.beginTransaction();
					// clear existing records
					db.delete("installs", null, null);
					for (InstalledAppInfo info : installed) {
						db.insert("installs", "nullcol", 
								toContentValues(info));
						count++;
					}
					
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}.run();
	}
	
	/**
	 * Rows are appended to whatever the list already holds. Exceptions are printed and swallowed,
	 * so onLoaded still fires with the rows read before a failure.
	 */
	public void loadAll(final List<InstalledAppInfo> installed) {
		new SafeTask() {		
			@Override
			public void runTask() {
				SQLiteDatabase db = getDatabase();
				if (!isOpen(db)) {
					return;
				}
				
				Cursor cursor = null;
				try {
					cursor = db.query("installs", InstallsTable.columns,
							null, null, null, null, null);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							InstalledAppInfo info = fromCursor(cursor);
							installed.add(info);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				if (listener != null) {
					listener.onLoaded();
				}
			}
		}.run();
	}
	
	public void save(final InstalledAppInfo info) {
		executeSafely(new Runnable() {
			@Override
			public void run() {
				upsert(info);
			}
		});
	}
	
	public void deleteByKey(final String key) {
		executeSafely(new Runnable() {
			@Override
			public void run() {
				removeByKey(key);
			}
		});
	}
	
    /**
     * Positions follow the order of InstallsTable.columns used as the projection; position 0 is
     * the row id that upsert reads.
     */
    public InstalledAppInfo fromCursor(Cursor cr) {
    	InstalledAppInfo info = new InstalledAppInfo();
    	info.packageName = cr.getString(1);
    	info.signMd5 = cr.getString(2);
    	info.name = cr.getString(3);
    	info.versionCode = cr.getInt(4);
    	info.versionName = cr.getString(5);
    	info.size = cr.getLong(6);
    	info.iconUrl = cr.getString(7);
    	info.key = cr.getString(8);
    	info.sizeText = cr.getString(9);
    	info.lastInstallTime = cr.getLong(10);
    	info.installApkDir = cr.getString(11);
    	info.missSystemApp = cr.getInt(12) != 0;
    	info.installFlag = cr.getInt(13);
    	info.hasLauncher = cr.getInt(14) == 0 ? false : true;
    	return info;
    }

    public ContentValues toContentValues(InstalledAppInfo info) {
   		ContentValues values = new ContentValues();
    	values.put("packagename", info.packageName);
    	values.put("signmd5", info.signMd5);
    	values.put("sname", info.name);
    	values.put("versioncode", info.versionCode);
    	values.put("versionname", info.versionName);
    	values.put("size", info.size);
    	values.put("iconuri", info.iconUrl);
    	values.put("appkey", info.key);
    	values.put("sizetext", info.sizeText);
    	values.put("lastinstalltime", info.lastInstallTime);
    	values.put("installapkdir", info.installApkDir);
    	// Boolean values are stored by SQLite as 1 or 0, which fromCursor turns back into booleans
    	// by comparing with 0.
    	values.put("missystemapp", info.missSystemApp);
    	values.put("installflag", info.installFlag);
    	values.put("haslauncher", info.hasLauncher);
        return values;
    }
    	
	/**
	 * Matches on appkey, updates the first matching row by its id from column 0, or inserts when
	 * none exists; shouldUpdate always returns true, so a found row is always overwritten. Unlike
	 * the download upsert, failures here are caught and printed.
	 */
	final void upsert(InstalledAppInfo info) {
		SQLiteDatabase db = getDatabase();
		if (!isOpen(db)) {
			return;
		}

		Cursor cursor = null;
		try {
			cursor = db.query("installs", InstallsTable.columns, 
					"appkey=?", new String[] { info.key }, null, null, null);
			ContentValues values = toContentValues(info);
			if (cursor != null && cursor.moveToFirst()) {
				int rowId = cursor.getInt(0);
				if (shouldUpdate(cursor, info, values)) {
					db.update("installs", values, whereId(rowId, null), null);
				}
			} else {
				db.insert("installs", "nullcol", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

    private boolean shouldUpdate(Cursor cursor, InstalledAppInfo info, ContentValues values) {
        return true;
    }
    
	private void removeByKey(String key) {
		SQLiteDatabase db = getDatabase();
		if (!isOpen(db)) {
			return;
		}
		
		// Removes every row whose appkey equals key.
		db.delete("installs", "appkey=?", new String[] { key });
	}
}
