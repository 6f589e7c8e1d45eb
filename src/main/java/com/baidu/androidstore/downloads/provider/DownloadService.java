/*
 * Keeps an in-memory DownloadInfo per provider row and runs every pass over the rows on one
 * HandlerThread: the content observer and onStartCommand only post updateTask there, so the
 * downloads map is read and written on that thread alone. Each pass refreshes or creates a row's
 * copy, starts ready rows through DownloadMonitor, and for a deleted row either marks its running
 * thread to stop and looks again shortly, or removes its file and row.
 */
package com.baidu.androidstore.downloads.provider;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the download threads in step with the provider's rows: it reads the rows whenever they
 * change or it is started, hands rows that are ready to DownloadMonitor, stops rows that were
 * deleted and removes their files and rows.
 */
public class DownloadService extends Service {

    /**
     * Keyed by row id; entries for rows gone from the provider are dropped at the end of each
     * pass.
     */
    private final Map<Long, DownloadInfo> downloads = new HashMap<Long, DownloadInfo>();
    private HandlerThread updateThread;
    private Handler updateHandler;
    private NetworkStateProvider clock;
    private DownloadStorageManager storageManager;

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            updateFromProvider();
        }
    };

    private ContentObserver observer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        clock = new SystemNetworkState(this);
        storageManager = new DownloadStorageManager(this);
        updateThread = new HandlerThread("DownloadService");
        updateThread.start();
        updateHandler = new Handler(updateThread.getLooper());
        // The observer's handler is the update thread, so onChange runs there too.
        observer = new ContentObserver(updateHandler) {
            @Override
            public void onChange(boolean selfChange) {
                enqueueUpdate(0);
            }
        };
        getContentResolver().registerContentObserver(DownloadContract.ALT_CONTENT_URI, true,
                observer);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        enqueueUpdate(0);
        // START_STICKY has the system recreate the service after its process is killed, so waiting
        // rows get looked at again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        updateThread.quit();
        super.onDestroy();
    }

    private void enqueueUpdate(long delay) {
        // Removing the pending task first collapses a burst of changes into one pass, run once the
        // delay has passed after the last request.
        updateHandler.removeCallbacks(updateTask);
        updateHandler.postDelayed(updateTask, delay);
    }

    /**
     * One pass over all rows, on the service's own thread.
     */
    void updateFromProvider() {
        DownloadMonitor monitor = DownloadMonitor.getInstance();
        Set<Long> seen = new HashSet<Long>();
        boolean lookAgain = false;
        Cursor c = getContentResolver().query(DownloadContract.ALT_CONTENT_URI, null, null, null,
                null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                long id = c.getLong(c.getColumnIndexOrThrow("_id"));
                seen.add(id);
                DownloadInfo info = downloads.get(id);
                // Whether a thread still owns this row; tracked rows keep their byte counts and
                // running status in readFrom, and are never handed to the monitor a second time.
                boolean tracked = monitor.isTracked(id);
                if (info == null) {
                    info = new DownloadInfo(getApplicationContext(), clock, storageManager);
                    downloads.put(id, info);
                }
                info.readFrom(c, tracked);
                if (info.deleted) {
                    if (tracked) {
                        // the thread stops at its next chunk; the row goes once it has ended
                        synchronized (info) {
                            info.status = 490;
                        }
                        // The pass repeats every 500 ms until the monitor no longer tracks the
                        // row; then the untracked branch removes its file and row.
                        lookAgain = true;
                    } else {
                        // Deleting the provider row notifies the observer, which schedules one
                        // more pass.
                        deleteDownload(info);
                        downloads.remove(id);
                    }
                } else if (!tracked && info.isReadyToStart()) {
                    monitor.addTask(info);
                }
            }
        } finally {
            c.close();
        }
        // Drops copies of rows removed outside this service, which no longer appear in the cursor.
        downloads.keySet().retainAll(seen);
        if (lookAgain) {
            enqueueUpdate(500);
        }
    }

    private void deleteDownload(DownloadInfo info) {
        if (!TextUtils.isEmpty(info.fileName)) {
            new File(info.fileName).delete();
        }
        getContentResolver().delete(info.getContentUri(), null, null);
    }

    /**
     * The external storage state and the free bytes of the download folder, e.g.
     * "mounted|104857600".
     */
    public static String getStorageStatus(Context context) {
        File dir = new DownloadStorageManager(context.getApplicationContext()).getDownloadDataDir();
        return Environment.getExternalStorageState() + "|" + dir.getUsableSpace();
    }
}
