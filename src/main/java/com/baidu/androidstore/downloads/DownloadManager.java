package com.baidu.androidstore.downloads;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.baidu.androidstore.downloads.provider.DownloadContract;

@SuppressLint("NewApi")
public class DownloadManager {
    
    /**
     * Projection aliasing internal columns to public names. The constant local_uri and reason
     * columns are never read as stored; DownloadCursor computes them from destination, _id and
     * status, so those columns must stay in the list.
     */
    public static final String[] COLUMNS = new String[] {
            "_id",
            "_data AS local_filename",
            "mediaprovider_uri",
            "destination",
            "title",
            "description",
            "uri",
            "status",
            "hint",
            "mimetype AS media_type",
            "total_bytes AS total_size",
            "lastmod AS last_modified_timestamp",
            "'placeholder' AS local_uri",
            "'placeholder' AS reason"
    };

	private ContentResolver resolver;
	private String packageName;
	private Uri baseUri = DownloadContract.CONTENT_URI;
	
    /**
     * pendingBytes -1 means the saved total has not been loaded yet.
     */
    static volatile SharedPreferences prefs;
    static volatile long pendingBytes = -1;
    /**
     * Runs on the caller's handler and writes synchronously with commit. Failures are only
     * printed.
     */
    private static Runnable saveBytesTask = new Runnable() {
        @Override
        public void run() {
            try {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("total_bytes", pendingBytes);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Update the total download bytes accumulated. The total is saved to the
     * preferences shortly after the last update.
     * 
     * @param newBytes
     *            bytes to add to the total
     * @return the accumulated total bytes.
     */
    public static long accumulateTotalBytes(Context context, Handler handler, long newBytes) {
        // The application context is used so the static reference holds no shorter-lived context.
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("downloads_prefs",
                    Context.MODE_PRIVATE);
        }

        // The saved total is read only on the first call. After that the in-memory value is the
        // one added to and written back.
        if (pendingBytes == -1) {
            long savedTotalBytes = prefs.getLong("total_bytes", 0L);
            if (pendingBytes == -1) {
                pendingBytes = savedTotalBytes;
            }
        }

        pendingBytes += newBytes;

        // Debounce: each call cancels the pending write and reschedules it. Updates at 0, 300 and
        // 600 ms give one write at 1400 ms.
        handler.removeCallbacks(saveBytesTask);
        handler.postDelayed(saveBytesTask, 800);
        return pendingBytes;
    }

	public DownloadManager(ContentResolver resolver, String packageName) {
		this.resolver = resolver;
		this.packageName = packageName;
	}
	
    /**
     * Constructs a SQL Where statement based on an array of IDs. The resulting
     * statements are of the form "(_id = ? OR _id = ? )". The resulting statement can
     * be passed as an argument to
     * {@link android.content.ContentResolver#update(Uri,ContentValues,String,String[])}
     * to select rows from a given content provider with the IDs passed with
     * <code>downloadIds</code>.
     *
     * @param downloadIds An array of IDs for rows from a content provider.
     * @return A SQL Where statement.
     */
    static String buildIdSelection(long[] downloadIds) {
        // Three ids give "(_id = ? OR _id = ? OR _id = ? )". The placeholder count always equals
        // ids.length, matching buildIdArgs. An empty array gives "()".
        StringBuilder where = new StringBuilder();
        where.append("(");
        for (int x = 0; x < downloadIds.length; x++) {
            if (x > 0) {
                where.append("OR ");
            }
            where.append("_id");
            where.append(" = ? ");

        }
        where.append(")");
        return where.toString();
    }

    /**
     * Constructs an array of String constructed from an array of long integers.
     * The resulting array can be passed as an argument to
     * {@link android.content.ContentProvider#update(Uri,ContentValues,String,String[])} along
     * with the selection statement obtained from {@link #buildIdSelection(long[])}.
     *
     * @param ids An array of IDs for rows from a content provider.
     * @return Array or string containing values from <code>ids</code>.
     */
    static String[] buildIdArgs(long[] ids) {
        String[] args = new String[ids.length];
        for (int x = 0; x < ids.length; x++) {
            args[x] = Long.toString(ids[x]);
        }
        return args;
    }
	
    /**
     * Marks downloads as deleted.
     *
     * @param ids the IDs of the downloads to remove
     * @return the number of rows updated
     */
    public int remove(long... ids) {
    	// Empty arrays are rejected as well as null.
    	if (ids == null || ids.length == 0) {
    		throw new IllegalArgumentException("input param 'ids' can't be null");
    	}
    	int count = 0;
    	ContentValues values = new ContentValues();
    	values.put("deleted", 1);
    	// if only one id is given, take the optimal branch
    	try {
    		// A single id is addressed through the item URI, with no selection.
    		if (ids.length == 1) {
		        Uri uri = ContentUris.withAppendedId(baseUri, ids[0]);
		        count = resolver.update(uri, values, null, null);
    		} else {
		        count = resolver.update(baseUri, values, buildIdSelection(ids), buildIdArgs(ids));
    		}
    	} catch (IllegalArgumentException ex) {
    		// an unknown URI means there is nothing to update
        	String message = ex.getMessage();
        	// A message starting with "Unknown URI" means nothing matched, so count stays 0. Any
        	// other IllegalArgumentException is rethrown.
        	if (message == null || !message.startsWith("Unknown URI")) {
        		throw ex;
        	}
        }
        
        return count;    	
    }
    
    public long insert(DownloadRequest request) {
    	ContentValues values = request.toContentValues(packageName);
    	Uri downloadUri = resolver.insert(DownloadContract.CONTENT_URI, values);
    	// The new id is the last path segment of the returned URI. A non-numeric segment throws
    	// NumberFormatException.
    	return Long.parseLong(downloadUri.getLastPathSegment());
    }
	
    /**
     * Query the download manager for the download items matching the criteria
     * described by <code>query</code>.
     *
     * @param query parameters specifying filters for this query
     * @return a cursor over the result set of downloads, with the columns in
     * {@link #COLUMNS}, or null if the query returned no cursor.
     */
    public Cursor query(DownloadQuery query) {
        // Wrapping makes status, reason and local_uri come back in translated form.
        Cursor underlyingCursor = query.runQuery(resolver, COLUMNS, baseUri);
        if (underlyingCursor == null) {
            return null;
        }
        return new DownloadCursor(underlyingCursor, baseUri);
    }
	
	/**
	 * Affects remove, pause, resume and query. insert always uses CONTENT_URI.
	 */
	public void setUseAltUri(boolean useAltUri) {
		if (useAltUri) {
			baseUri = DownloadContract.ALT_CONTENT_URI;
		} else {
			baseUri = DownloadContract.CONTENT_URI;
		}
	}
	
	/**
	 * Same as remove: rows are flagged deleted, not removed by this call.
	 */
	public int delete(long... ids) {
		return remove(ids);
	}
	
	public void pause(long... ids) {
	    // Unlike remove, null or empty input is silently ignored.
	    if (ids == null || ids.length == 0) {
	        return;
	    }
		ContentValues values = new ContentValues();
        // 193 is the code DownloadInfo reads back as PAUSE.
        values.put("status", 193);
        values.put("control", 1);
        values.put("no_integrity", 1);
        
        try {
        	resolver.update(baseUri, values, buildIdSelection(ids), buildIdArgs(ids));
        } catch (IllegalArgumentException ex) {
        	String message = ex.getMessage();
        	if (message == null || !message.startsWith("Unknown URI")) {
        		throw ex;
        	}
        }
	}
	
	public void resume(long... ids) {
	    if (ids == null || ids.length == 0) {
	        return;
	    }

        DownloadQuery query = new DownloadQuery().setFilterByIds(ids);
        Cursor cursor = query(query);
        if (cursor == null) {
            return;
        }
        
        try {
            // An empty cursor skips the loop. Downloads that are not paused are only logged, and
            // the update below still applies to every id.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                final int statusColumn = cursor.getColumnIndex("status");
                // Read through DownloadCursor, so 193 to 196 all appear as 4.
                int status = cursor.getInt(statusColumn);
                // the cursor reports the mapped status, where 4 means paused
                if (status != 4) {
                    final String longColumnName = "_id";
                    final int longColumnIndex = cursor.getColumnIndex(longColumnName);
                    long downloadId = cursor.getLong(longColumnIndex);
                    
                    Log.w("DownloadManager", "Cann only resume a paused download: " + downloadId);
                }
            }
        } finally {
        	cursor.close();
        }
		ContentValues values = new ContentValues();
		// 190 reads back as WAITING in DownloadInfo and as 1 through DownloadCursor.
		values.put("status", 190);
		values.put("control", 0);

		try {
		    resolver.update(baseUri, values, buildIdSelection(ids), buildIdArgs(ids));
        } catch (IllegalArgumentException ex) {
            String message = ex.getMessage();
            if (message == null || !message.startsWith("Unknown URI")) {
                throw ex;
            }
        }
	}
}
