/*
 * Scans MediaStore's external video table and reports each existing file to the TrashScanHandler
 * as a VIDEO_FILE item. scan runs at most once per instance: it announces the category, spends a
 * progress budget across the rows in shares from calcProgressShare, and ends by reporting the
 * total bytes of the files found on disk. Every exit except cancellation reports the type, with
 * size 0 when the query returns nothing or fails.
 */
package com.baidu.androidstore.clean.scan.task;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.clean.cache.GenericTrashItem;
import com.baidu.androidstore.clean.cache.TrashItem;
import com.baidu.androidstore.clean.cache.TrashScanHandler;
import com.baidu.androidstore.clean.cache.TrashType;

import java.io.File;

public class VideoScanner extends BaseScanner {
    /**
     * Passed unchanged to every updateProgress and onTypeFinished call.
     */
    private boolean reportAll;

    public VideoScanner(Context context, TrashScanHandler listener, boolean reportAll) {
        super(context, listener);
        this.reportAll = reportAll;
    }

    private TrashItem addVideoItem(File file, String filepath, String type, int duration,
            long sizeBytes, String thumbnailPath) {

        // Returns null without notifying the listener once the scan is cancelled or the handler
        // marks the video type finished.
        if (cancelled || listener.isTypeFinished(TrashType.VIDEO_FILE)) {
            return null;
        }
        GenericTrashItem cpi = new GenericTrashItem();
        cpi.type = TrashType.VIDEO_FILE;
        cpi.filePath = filepath;
        cpi.name = file.getName();
        cpi.filePath = filepath;
        cpi.count = 1;
        cpi.size = sizeBytes;
        // path carries the duration text from formatDuration, not a file path.
        cpi.path = formatDuration(duration);
        cpi.mime = type;
        cpi.description = thumbnailPath;
        cpi.selected = false;
        cpi.visible = false;
        listener.onItemFound(cpi);
        return cpi;

    }

    private void queryVideos(int progress) {
        Cursor cursor = null;
        int emitted = 0;
        try {
            cursor = StoreApplication.getAppContext().getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]
                            {
                                    "_data", "title", "duration", "_size", "_id",
                            }, null, null, null);
            // A null or empty result spends the whole budget in one update and reports the type
            // with size 0.
            if (cursor == null) {
                listener.updateProgress(reportAll, progress, null);
                reportProgress(reportAll, TrashType.VIDEO_FILE, 0);
                return;
            }
            int count = cursor.getCount();
            if (count == 0) {
                listener.updateProgress(reportAll, progress, null);
                reportProgress(reportAll, TrashType.VIDEO_FILE, 0);
                return;
            }
            long totalSize = 0;
            int sequence = 0;
            while (cursor.moveToNext()) {
                // Cancelling ends the loop without sending the unspent budget or reporting the
                // type.
                if (cancelled) {
                    return;
                }
                String filepath = cursor.getString(0);
                String type = cursor.getString(1);
                int duration = cursor.getInt(2);
                long sizeBytes = cursor.getLong(3);
                String thumbnailPath = cursor.getString(4);

                File file = new File(filepath);
                // Rows whose file is gone still advance progress, but they add nothing to
                // totalSize and emit no item.
                if (file.exists()) {
                    addVideoItem(file, filepath, type, duration, sizeBytes, thumbnailPath);
                    totalSize += sizeBytes;
                }
                // With a progress budget of 10 and 3 rows, the deltas are 3, 3 and 4, so emitted
                // reaches 10 at the end; the catch below uses emitted to send only what is left.
                int delta = calcProgressShare(progress, sequence, count);
                listener.updateProgress(reportAll, delta, filepath);
                emitted += delta;
                sequence++;
            }
            reportProgress(reportAll, TrashType.VIDEO_FILE, totalSize);
        } catch (Exception e) {
            // On any failure, send the rest of the progress budget and report the type with size 0.
            listener.updateProgress(reportAll, progress - emitted, null);
            reportProgress(reportAll, TrashType.VIDEO_FILE, 0);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, so 3723000 gives 1, 2 and 3, rendered
     * as "01:02:03"; each field below 10 gets a leading zero, and hours are not capped.
     */
    private String formatDuration(int duration) {
        int hour = duration / 3600000;
        int minite = (duration - hour * 60 * 60 * 1000) / 60000;
        int second = (duration - hour * 60 * 60 * 1000 - minite * 60 * 1000) / 1000;
        if (second >= 60) {
            second = second % 60;
            minite += second / 60;
        }
        if (minite >= 60) {
            minite = minite % 60;
            hour += minite / 60;
        }
        String durationText = "";
        if (hour < 10) {
            durationText += "0";
        }

        durationText += hour + ":";

        if (minite < 10) {
            durationText += "0";
        }
        durationText += minite + ":";

        if (second < 10) {
            durationText += "0";
        }
        durationText += second;
        return durationText;
    }

    @Override
    public void scan(int progress) {
        // A call made while a scan runs, or after one has finished, returns at once; cancel clears
        // scanning but not finished.
        if (scanning || finished) {
            return;
        }
        reportCategory(TrashType.VIDEO_FILE);
        scanning = true;
        finished = false;
        queryVideos(progress);
        finished = true;
        scanning = false;
    }

}
