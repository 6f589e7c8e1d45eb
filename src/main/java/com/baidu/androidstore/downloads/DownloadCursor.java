/*
 * Wraps a download query cursor so that reading some columns gives translated values rather than
 * raw ones. The "status" column is mapped from internal codes to a small public set, and "reason"
 * is derived from that same raw status. "local_uri" is computed from the destination and filename,
 * or from the row id. getInt is routed through getLong, so int and long reads apply the same
 * translation. close() records that the cursor was closed, and finalize logs a leak, with the
 * stack captured at construction, if it never was.
 */
package com.baidu.androidstore.downloads;

import android.content.ContentUris;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.util.Log;

import com.baidu.androidstore.downloads.provider.DownloadContract;

import java.io.File;

class DownloadCursor extends CursorWrapper {
    /**
     * Created in the constructor, so a leak report points at where the cursor was opened rather
     * than where it was collected.
     */
    private Throwable creationStack;

    private Uri baseUri;
    /**
     * Set only by close(); finalize reads it to decide whether to log a leak.
     */
    private boolean closed = false;

    public DownloadCursor(Cursor cursor, Uri baseUri) {
        super(cursor);
        this.baseUri = baseUri;
        creationStack = new Throwable("Explicit termination method 'close()' not called");
    }

    /**
     * The reason depends on the mapped status: 16 selects an error reason, 4 selects a paused
     * reason, and any other status gives 0. For example, raw 194 maps to status 4 and then to
     * reason 1.
     */
    private long mapReason(int status) {
        final int internalStatus = mapStatus(status);
        long reason = 0;
        switch (internalStatus) {
            case 16:
                reason = mapErrorReason(status);
                break;
            case 4:
                reason = mapPausedReason(status);
                break;
        }
        return reason;
    }

    /**
     * Returns a local URI that points to the downloaded file. For destinations
     * 0, 4 and 6 this is the file URI built from the column "local_filename";
     * otherwise it is the download's content URI built from its ID.
     * 
     * @return the local URI
     */
    private String resolveLocalUri() {
        // Read through the getLong override, which passes this column through unchanged because it
        // is neither "status" nor "reason".
        long destinationType = getLong(getColumnIndex("destination"));
        if (destinationType == 4
                || destinationType == 0
                || destinationType == 6) {
            final String localFilename = getString(getColumnIndex("local_filename"));
            // A null filename yields null instead of a file URI.
            return localFilename == null ? null : Uri.fromFile(new File(localFilename)).toString();
        }

        long id = getLong(getColumnIndex("_id"));
        // Other destinations get baseUri with the row's _id appended, so id 7 becomes the last
        // path segment.
        return ContentUris.withAppendedId(baseUri, id).toString();
    }

    /**
     * Raw codes 194, 195 and 196 map to 1, 2 and 3; any other paused code, such as 193, gives 4.
     */
    private long mapPausedReason(int status) {
        switch (status) {
            case 194:
                return 1;
            case 195:
                return 2;
            case 196:
                return 3;
        }
        return 4;
    }

    private long mapErrorReason(int status) {
        switch (status) {
            case 492:
                return 1001;
            case 493:
            case 494:
                return 1002;
            case 495:
                return 1004;
            case 497:
                return 1005;
            case 198:
                return 1006;
            case 199:
                return 1007;
            case 489:
                return 1008;
            case 488:
                return 1009;
        }
        // HTTP status codes are passed through
        if ((400 <= status && status < 488) || (500 <= status && status < 600)) {
            return status;
        }
        // Codes outside the listed cases and the pass-through ranges fall back here, so 496 gives
        // 1000.
        return 1000;
    }

    /**
     * Mapping from the internal status values to the corresponding values in
     * the public API.
     */
    private int mapStatus(int status) {
        // Codes 193 through 196 all collapse to 4; any code not listed becomes 16.
        switch (status) {
            case 200:
                return 8;
            case 190:
                return 1;
            case 193:
            case 194:
            case 195:
            case 196:
                return 4;
            case 192:
                return 2;
            default:
                assert DownloadContract.isStatusError(status);
                return 16;
        }
    }

    @Override
    public void close() {
        // The flag is set only after the wrapped cursor closes, so an exception from super.close()
        // leaves the cursor counted as open.
        super.close();
        closed = true;
    }

    @Override
    protected void finalize() throws Throwable {
        // The leak is logged only when close() was never called; super.finalize() runs either way.
        try {
            if (!closed) {
                Log.e("CursorTranslator", "Cursor leaks", creationStack);
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public int getInt(int columnIndex) {
        // Routing through getLong makes int reads of "status" and "reason" return translated
        // values as well.
        return (int) getLong(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        if (getColumnName(columnIndex).equals("reason")) {
            // Both translated columns read the raw "status" through super.getInt, which bypasses
            // this class's getInt and avoids mapping the value twice.
            return mapReason(super.getInt(getColumnIndex("status")));
        } else if (getColumnName(columnIndex).equals("status")) {
            return mapStatus(super.getInt(getColumnIndex("status")));
        } else {
            return super.getLong(columnIndex);
        }
    }

    @Override
    public String getString(int columnIndex) {
        if (getColumnName(columnIndex).equals("local_uri")) {
            // Computed on every read instead of returning the wrapped column's value.
            return resolveLocalUri();
        }
        return super.getString(columnIndex);
    }
}
