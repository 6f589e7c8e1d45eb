/*
 * Process-wide entry point that forwards enqueue, delete, pause and resume to a DownloadManager
 * built on the application's content resolver. It also relays progress and status events to
 * registered listeners. Notifications are posted to a main-looper Handler, so listeners run on the
 * main thread whatever thread reports the event. Each listener list is guarded by synchronizing on
 * the list itself, both when adding and inside the posted Runnable.
 */
package com.baidu.androidstore.downloads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.androidstore.downloads.provider.DownloadContract;

import java.util.ArrayList;
import java.util.List;

public class DownloadDispatcher {

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile DownloadDispatcher instance = null;
	private Context appContext;
	private ContentResolver resolver;
	private DownloadManager manager;
	List<DownloadStatusListener> statusListeners = new ArrayList<DownloadStatusListener>();
	List<DownloadProgressListener> progressListeners = new ArrayList<DownloadProgressListener>();
	private Handler handler;

	private DownloadDispatcher(Context appContext) {
		this.appContext = appContext;
		this.resolver = this.appContext.getContentResolver();
		this.manager = new DownloadManager(resolver, this.appContext.getPackageName());
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Holds the application context rather than the caller's. Only the first call's context is
	 * used, and later arguments are ignored.
	 */
	public static DownloadDispatcher getInstance(Context context) {
		if (instance == null) {
			synchronized (DownloadDispatcher.class) {
				if (instance == null) {
					instance = new DownloadDispatcher(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public long enqueue(DownloadRequest request) {
		return manager.insert(request);
	}

	public void addProgressListener(DownloadProgressListener listener) {
	    // Null listeners are ignored, and a listener that is already registered is not added a
	    // second time.
	    if (listener == null) {
	        return;
	    }
	    synchronized (progressListeners) {
            if (progressListeners.contains(listener)) {
                return;
            }
            progressListeners.add(listener);
	    }
	}

	public void addStatusListener(DownloadStatusListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (statusListeners) {
			if (statusListeners.contains(listener)) {
		        return;
		    }
			statusListeners.add(listener);
		}
	}

	public void delete(long downloadId) {
		manager.delete(downloadId);
	}

	public void notifyProgress(final long downloadId, final int status, final long progress) {
		// The values are captured as finals so the Runnable reports what was passed, even though
		// it runs later on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (progressListeners) {
					for (DownloadProgressListener listener : progressListeners) {
						listener.onProgress(downloadId, status, progress);
					}
				}
			}
		});
	}

	public void pause(long ...downloadIds) {
		manager.pause(downloadIds);
	}

	/**
	 * Queries one row through the alternate content URI. It returns null when the query gives no
	 * cursor or no row, and the finally block closes the cursor even if fromCursor throws.
	 */
	public DownloadInfo getDownloadInfo(long downloadId) {
		Cursor c = null;
		try {
			Uri uri = ContentUris.withAppendedId(DownloadContract.ALT_CONTENT_URI, downloadId);
			c = resolver.query(uri, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				return DownloadInfo.fromCursor(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	public void resume(long ...ids) {
		manager.resume(ids);
	}

	public void cancel(long downloadId) {
		// When no row exists, listeners still get a stub carrying the id and CANCEL status.
		DownloadInfo temp = getDownloadInfo(downloadId);
		if (temp == null) {
			temp = new DownloadInfo();
			temp.downloadId = downloadId;
			temp.status = DownloadStatus.CANCEL;
		}

		final DownloadInfo info = temp;
		final long id = downloadId;
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (statusListeners) {
					for (DownloadStatusListener listener : statusListeners) {
						listener.onStatusChanged(id, info);
					}
				}
			}
		});
	}

}
