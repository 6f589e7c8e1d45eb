/*
 * Scans images through the shared MediaScanner and relays its callbacks to the trash listener as
 * IMAGE_FILE progress, groups and totals. queryImages stores the progress budget in requestedCount
 * before refresh. onProgress adds every share it reports to emitted, so onScanStart can report
 * whatever part of the budget is still unsent.
 */
package com.baidu.androidstore.clean.scan.task;

import android.content.Context;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.clean.cache.TrashGroup;
import com.baidu.androidstore.clean.cache.TrashScanHandler;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.clean.media.scan.MediaScanner;
import com.baidu.androidstore.clean.media.scan.ScanCallback;

import java.util.List;

/**
 * 图片扫描
 */
public class ImageFileTask extends BaseScanner {

    /**
     * Progress budget for the current scan, set by queryImages before the scanner runs.
     */
    int requestedCount;
    int emitted;

    ScanCallback imageListener = new ScanCallback() {
        @Override
        public void onScanStart() {
            // The rest of the requested share is reported, and the category is reported with 0
            // bytes.
            listener.updateProgress(includeAll, requestedCount - emitted, null);
            reportProgress(includeAll, TrashType.IMAGE_FILE, 0L);
        }

        @Override
        public void onBucketsReady(List<TrashGroup> imageBuckets) {
            // Each image bucket is reported as its own found item.
            for (TrashGroup bucket : imageBuckets) {
                listener.onItemFound(bucket);
            }
        }

        @Override
        public void onProgress(int position, int imageCount, String fileDir) {
            int progress = calcProgressShare(requestedCount, position, imageCount);
            listener.updateProgress(includeAll, progress, fileDir);
            emitted += progress;
        }

        @Override
        public void onScanComplete(long totalSize) {
            reportProgress(includeAll, TrashType.IMAGE_FILE, totalSize);
        }
    };

    boolean includeAll;

    public ImageFileTask(Context context, TrashScanHandler listener, boolean includeAll) {
        super(context, listener);
        this.includeAll = includeAll;

    }

    private void queryImages(int totalProgress) {
        requestedCount = totalProgress;
        MediaScanner.getInstance(StoreApplication.getAppContext().getContentResolver()).refresh(
                true, cancelled, imageListener);

    }

    @Override
    public void scan(int totalProgress) {
        // A finished task never scans again, so emitted, which is never reset, covers a single
        // run.
        if (scanning || finished) {
            return;
        }

        reportCategory(TrashType.IMAGE_FILE);
        scanning = true;
        finished = false;

        queryImages(totalProgress);

        finished = true;
        scanning = false;
    }
}
