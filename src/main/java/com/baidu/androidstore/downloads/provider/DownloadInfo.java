package com.baidu.androidstore.downloads.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory copy of one provider row, shared by DownloadService and the row's DownloadThread.
 * The thread owns the byte counts and speed; the service refreshes control, status and the other
 * row fields.
 */
public class DownloadInfo {

    public long id;
    public String uri;
    public String hint;
    public String fileName;
    public String mimeType;
    public int destination;
    public boolean isVisible = true;
    public volatile int control;
    public volatile int status;
    public int numFailed;
    public long lastModified;
    public long totalBytes = -1;
    public long currentBytes;
    public String etag;
    public int allowedNetworks = -1;
    public String referer;
    public String userAgent;
    public boolean allowUnknownSize;
    public boolean deleted;
    public int lastErrorCode;
    public String hostAddress;

    public volatile long speed;
    public volatile int progress;
    public long lastSpeedBytes;
    public long lastSpeedTime;

    private final Context context;
    private final NetworkStateProvider clock;
    private final DownloadStorageManager storageManager;

    DownloadInfo(Context context, NetworkStateProvider clock, DownloadStorageManager storageManager) {
        this.context = context;
        this.clock = clock;
        this.storageManager = storageManager;
    }

    /**
     * Reads the row under the cursor. The thread's byte count and total are kept while it runs.
     */
    void readFrom(Cursor c, boolean running) {
        id = c.getLong(c.getColumnIndexOrThrow("_id"));
        uri = c.getString(c.getColumnIndexOrThrow("uri"));
        hint = c.getString(c.getColumnIndexOrThrow("hint"));
        fileName = c.getString(c.getColumnIndexOrThrow("_data"));
        mimeType = c.getString(c.getColumnIndexOrThrow("mimetype"));
        destination = c.getInt(c.getColumnIndexOrThrow("destination"));
        isVisible = c.getInt(c.getColumnIndexOrThrow("visibility")) != 2;
        numFailed = c.getInt(c.getColumnIndexOrThrow("numfailed"));
        lastModified = c.getLong(c.getColumnIndexOrThrow("lastmod"));
        etag = c.getString(c.getColumnIndexOrThrow("etag"));
        allowedNetworks = c.getInt(c.getColumnIndexOrThrow("allowed_network_types"));
        referer = c.getString(c.getColumnIndexOrThrow("referer"));
        deleted = c.getInt(c.getColumnIndexOrThrow("deleted")) == 1;
        synchronized (this) {
            control = c.getInt(c.getColumnIndexOrThrow("control"));
            int rowStatus = c.getInt(c.getColumnIndexOrThrow("status"));
            // a running thread keeps its status unless the app paused the row
            if (!running || rowStatus == 193) {
                status = rowStatus;
            }
        }
        if (!running) {
            totalBytes = c.getLong(c.getColumnIndexOrThrow("total_bytes"));
            currentBytes = c.getLong(c.getColumnIndexOrThrow("current_bytes"));
        }
    }

    public static int queryStatus(ContentResolver resolver, long id) {
        Cursor c = resolver.query(ContentUris.withAppendedId(DownloadContract.ALT_CONTENT_URI, id),
                new String[] {"status"}, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
            return 190;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public Uri getContentUri() {
        return ContentUris.withAppendedId(DownloadContract.ALT_CONTENT_URI, id);
    }

    public List<Pair<String, String>> getHeaders() {
        List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
        if (!TextUtils.isEmpty(referer)) {
            headers.add(Pair.create("Referer", referer));
        }
        return headers;
    }

    /**
     * 1 the network may be used, 2 there is no network, 3 only Wi-Fi is allowed and the network
     * is another one.
     */
    public int getNetworkStatus() {
        if (!clock.isNetworkAvailable()) {
            return 2;
        }
        if (allowedNetworks == 2 && !clock.isWifiConnected()) {
            return 3;
        }
        return 1;
    }

    public String getStatusMessage(int networkStatus) {
        switch (networkStatus) {
            case 2:
                return "no network connection available";
            case 3:
                return "download only allowed over Wi-Fi";
            default:
                return "network usable";
        }
    }

    /**
     * Whether DownloadService may start this row now: not paused or deleted, and pending, left
     * running by an earlier process, due for its retry, or waiting for a network that is back.
     */
    boolean isReadyToStart() {
        if (control == 1 || deleted) {
            return false;
        }
        switch (status) {
            case 190:
            case 192:
                return true;
            case 194:
                return clock.getTimeMillis() >= lastModified + computeNextRetryTime(lastModified)
                        && getNetworkStatus() == 1;
            case 195:
            case 196:
                return getNetworkStatus() == 1;
            default:
                return false;
        }
    }

    /**
     * Delay before the next long retry: 30 s doubled per failure, 30 s to 16 min.
     */
    public long computeNextRetryTime(long now) {
        int shift = Math.max(0, Math.min(numFailed, 5));
        return 30000L << shift;
    }

    /**
     * Marks the row running and starts its thread; DownloadMonitor calls this when a slot is free.
     */
    void activate() {
        synchronized (this) {
            status = 192;
        }
        ContentValues values = new ContentValues();
        values.put("status", 192);
        context.getContentResolver().update(getContentUri(), values, null, null);
        new DownloadThread(context, clock, this, storageManager).start();
    }

    /**
     * The download ended: the speed is no longer measured.
     */
    public void finalizeStatus() {
        speed = 0;
        lastSpeedBytes = 0;
        lastSpeedTime = 0;
    }
}
