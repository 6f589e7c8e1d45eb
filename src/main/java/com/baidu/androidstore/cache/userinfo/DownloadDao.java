/*
 * Persists AppDownloadTask objects in the "downloads" SQLite table and rebuilds them from it,
 * matching rows by the sourcekey column. save, updateValues, refresh and the two delete methods
 * hand their work to executeSafely, while loadAll runs its query inside a SafeTask.
 * toContentValues and fromCursor are the two halves of one mapping: the first writes by column
 * name, the second reads by column position. Each worker fetches the database first and returns
 * without writing when isOpen reports it closed. The listener hears onLoaded after a full load and
 * onChanged after a delete by status.
 */
package com.baidu.androidstore.cache.userinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppTag;
import com.baidu.androidstore.database.AppCursor;
import com.baidu.androidstore.db.table.DownloadsTable;
import com.baidu.androidstore.downloads.DownloadStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handle database operations on "downloads" table.
 */
public class DownloadDao extends BaseDao {

	public DownloadDao(Context context) {
		super(context);
	}
	
	/**
	 * Rows are sorted by isDone() into finishTasks or tasks, both keyed by source key, so a later
	 * row with a duplicate key replaces the earlier one. A row without a source key is skipped.
	 * When the database is not open, nothing is loaded and onLoaded() is not called.
	 */
	public void loadAll(final ConcurrentHashMap<String, AppDownloadTask> tasks,
			final ConcurrentHashMap<String, AppDownloadTask> finishTasks) {
		new SafeTask() {
			@Override
			public void runTask() {
				SQLiteDatabase db = getDatabase();
				if (!isOpen(db)) {
					return;
				}
				
				// Rows are first collected into a list and only split into the two maps after the
				// whole cursor has been read, so a failure while reading leaves both maps
				// untouched.
				ArrayList<AppDownloadTask> taskList = new ArrayList<AppDownloadTask>();
				AppCursor cursor = null;
				try {
					cursor = new AppCursor(db.query("downloads",
							DownloadsTable.columns, null, null, null, null, null));
					if (cursor != null) {						
						while (cursor.moveToNext()) {
							AppDownloadTask task = fromCursor(cursor);
							taskList.add(task);
						}
					}
					
					for (AppDownloadTask task : taskList) {
						if (task.getSourceKey() == null) {
							continue;
						}
						// The split is decided per row, so two rows sharing a source key can land
						// in different maps when one is complete and the other is not.
						if (task.isDownloadComplete()) {
							finishTasks.put(task.getSourceKey(), task);
						} else {
							tasks.put(task.getSourceKey(), task);
						}
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				
				// Reached only when nothing was thrown by the query or the loop, and after the
				// cursor has already been closed.
				if (listener != null) {
					listener.onLoaded();
				}
			}
		}.run();
	}
	
	public void save(final AppDownloadTask task) {
		executeSafely(new Runnable() {
			@Override
			public void run() {
				upsert(task);
			}
		});
	}

	public void updateValues(final AppDownloadTask task, final ContentValues values) {
		executeSafely(new Runnable() {
			@Override
			public void run() {
				updateRecord(task, values);
			}
		});
	}

	public void deleteBySourceKey(final String sourceKey) {
		executeSafely(new Runnable() {
			@Override
			public void run() {
				removeBySourceKey(sourceKey);
			}
		});
	}
	
	public void refresh(final AppDownloadTask task) {
		executeSafely(new Runnable() {
			@Override
			public void run() {
				refreshRecord(task);
			}
		});
	}
	
	public void deleteByStatus(final int status) {
		executeSafely(new Runnable() {
			@Override
			public void run() {
				removeByStatus(status);
			}
		});
	}
	
    /**
     * Reads every field by position, so these indices must follow the order of
     * DownloadsTable.columns that this class passes as the projection; position 0 is the row id
     * that upsert reads. Positions 11 and 19 are not read, because progress and downloadedBytes
     * are rebuilt from the file at savePath instead.
     */
    public AppDownloadTask fromCursor(Cursor cr) {
        AppDownloadTask task = new AppDownloadTask();
        task.appId = cr.getString(2);
        // Column 2 is preferred for appId; column 1 is the fallback when it is null or empty.
        if (TextUtils.isEmpty(task.appId)) {
            task.appId = cr.getString(1);
        }
        task.packageName = cr.getString(3);
        task.apkMd5 = cr.getString(4);
        task.signMd5 = cr.getString(5);
        task.newVersionCode = cr.getInt(6);
        task.newVersionName = cr.getString(7);
        task.size = cr.getLong(8);
        task.iconUrl = cr.getString(9);
        task.uri = cr.getString(10);

        // States are stored as enum ordinals, so reordering AppState or DownloadStatus constants
        // changes how existing rows read back, and a stored ordinal past the end of values()
        // throws ArrayIndexOutOfBoundsException.
        task.setState(AppState.values()[cr.getInt(12)]);
        task.stateChangeTime = cr.getLong(13);
        task.sourceKey = cr.getString(14);

        task.downloadId = cr.getLong(15);
        task.fileName = cr.getString(16);
        task.savePath = cr.getString(17);
        task.totalBytes = cr.getLong(18);
        
        task.status = DownloadStatus.values()[cr.getInt(20)];
        task.setStatus(cr.getInt(21));
        
        task.category = cr.getString(22);
        // toContentValues stores these flags as 1 or 0; any non-zero value reads back as true.
        task.upgrade = cr.getInt(23) == 0? false : true;
        task.retryCount = cr.getInt(24);
        task.hidden = cr.getInt(25) == 0 ? false : true;
        task.extraFlags = cr.getInt(26);
        
        task.label = cr.getString(27);
        task.setSessionId(cr.getString(28));
        task.setSilent(cr.getInt(29) == 0 ? false : true);

        task.setInnerUrl(cr.getString(30));
        task.setInstallFlag(cr.getInt(34));
        // A tag is built only for a non-empty URL; toContentValues writes an empty URL for a task
        // without a tag, so that case reads back as no tag.
        String tagUrl = cr.getString(31);
		if (!TextUtils.isEmpty(tagUrl)) {
			AppTag tag = new AppTag();
			tag.setUrl(tagUrl);
			tag.setMd5(cr.getString(32));
			tag.setSize(cr.getLong(33));			
			task.setTag(tag);
		}
        
        try {
            // current size and progress come from the file on disk
            if (task.savePath != null) {
                File file = new File(task.savePath);
                // File.length returns 0 for a missing file, so a deleted download reads back as 0
                // bytes.
                task.downloadedBytes = file.length();
                if (task.totalBytes != 0) {
                    // Multiplying before dividing keeps precision in long arithmetic: 512 of 2048
                    // bytes gives 51200 / 2048 = 25, where dividing first would give 0. With
                    // totalBytes of 0 progress is not set here.
                    task.progress = (int) (task.downloadedBytes * 100 / task.totalBytes);
                }
            } else {
                task.downloadedBytes = 0;
                task.progress = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Used by upsert and refreshRecord. Several column names differ from the field written into
     * them (apkMd5 goes into signmd5, for example), and fromCursor pairs them back only by
     * position, so a change on one side must be matched on the other.
     */
    public ContentValues toContentValues(AppDownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("packageid", task.appId);
        values.put("packagename", task.packageName);
        values.put("signmd5", task.apkMd5);
        values.put("sname", task.signMd5);
        values.put("versioncode", task.newVersionCode);
        values.put("versionname", task.newVersionName);
        values.put("size", task.size);
        values.put("iconuri", task.iconUrl);
        values.put("downloaduri", task.uri);
        values.put("progress", task.progress);
        int state = task.getState().ordinal();
        // an installing task is stored as finished
        values.put("appstate", task.getState() == AppState.INSTALLING ? AppState.FINISH.ordinal() : state);
        values.put("finishtimestamp", task.getStateChangeTime());
        values.put("sourcekey", task.sourceKey);

        values.put("downloadid", task.downloadId);
        values.put("filename", task.fileName);
        values.put("filepath", task.savePath);
        values.put("totalsize", task.totalBytes);
        values.put("currentsize", task.downloadedBytes);

        values.put("status", task.status.ordinal());
        values.put("downloadstatus", task.getLocalStatusCode());
        values.put("apkmd5", task.category);
        values.put("ispackagebroken", task.upgrade ? 1 : 0);
        values.put("silentdownloadtype", task.retryCount);
        values.put("isdownloadlaterbywifi", task.hidden ? 1 : 0);
        values.put("sessionseqcode", task.extraFlags);

        values.put("sessionid", task.label);
        values.put("downloadsource", task.getSessionId());
        values.put("launchafterinstalled", task.isSilent() ? 1 : 0);
        values.put("offerid", task.getInnerUrl());
        values.put("downloadlimitid", task.getInstallFlag());
        // Without a tag, patchmd5 and patchsize are left out of the values, so an update keeps
        // whatever those columns held before.
        if (null != task.tag) {
        	values.put("patchdownloadurl", task.tag.url);
            values.put("patchmd5", task.tag.md5);
            values.put("patchsize", task.tag.size);
        } else {
        	values.put("patchdownloadurl", "");
        }
        return values;
    }
    
    /**
     * Looks up rows by sourcekey, then updates the first match by its id from column 0, or inserts
     * a new row when none matches. shouldUpdate returns true for every input, so a found row is
     * always overwritten.
     */
    final void upsert(AppDownloadTask task) {
        SQLiteDatabase db = getDatabase();
        if (!isOpen(db)) {
        	return;
        }
        
        AppCursor cursor = null;
        try {
        	cursor = new AppCursor(db.query("downloads",
        			DownloadsTable.columns, "sourcekey=?", 
        			new String[] { task.sourceKey }, null, null, null));
        	ContentValues values = toContentValues(task);
			if (cursor != null && cursor.moveToFirst()) {
				long rowId = cursor.getLong(0);
				if (shouldUpdate(cursor, task, values)) {
					db.update("downloads", values, whereId(rowId, null), null);
				}
			} else {
				db.insert("downloads", "nullcol", values);
			}
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
    }

    private boolean shouldUpdate(Cursor cursor, AppDownloadTask task, ContentValues values) {
        return true;
    }
    
	/**
	 * Writes the full mapped task onto every row with a matching sourcekey but never inserts: with
	 * no match nothing is stored, unlike upsert.
	 */
	final void refreshRecord(AppDownloadTask task) {
		SQLiteDatabase db = getDatabase();
		if (!isOpen(db)) {
			return;
		}
		
		ContentValues values = toContentValues(task);
		db.update("downloads", values, "sourcekey=?", 
				new String[] { task.sourceKey });
	}
	
	/**
	 * Writes only the caller's columns onto rows matched by the task's sourcekey; every other
	 * column keeps its stored value.
	 */
	final void updateRecord(AppDownloadTask task, ContentValues values) {
		SQLiteDatabase db = getDatabase();
		if (!isOpen(db)) {
			return;
		}
		
		db.update("downloads", values, "sourcekey=?", 
				new String[] { task.sourceKey });
	}
	
	private void removeBySourceKey(String sourceKey) {
		SQLiteDatabase db = getDatabase();
		if (!isOpen(db)) {
			return;
		}
		
		db.delete("downloads", "sourcekey=?", 
				new String[] { sourceKey });
	}
	
	private void removeByStatus(int status) {
		SQLiteDatabase db = getDatabase();
		if (!isOpen(db)) {
			return;
		}
		
		// filter 0 removes all records
		String whereClause = null;
		// Filter codes map to stored downloadstatus values 1 to 1, 2 to 2 and 3 to 4. Code 0 and
		// any unlisted code leave the clause null, and a delete with a null clause removes every
		// row.
		switch (status) {
		case 1:
			whereClause = "downloadstatus=" + String.valueOf(1);
			break;
		case 2:
			whereClause = "downloadstatus=" + String.valueOf(2);
			break;
		case 3:
			whereClause = "downloadstatus=" + String.valueOf(4);
			break;
		case 0:
			break;
		default:
			break;
		}
		
		db.delete("downloads", whereClause, null);
		// Among the writes in this class only this one notifies onChanged, and it does so even
		// when no row matched.
		if (listener != null) {
			listener.onChanged();
		}
	}
}
