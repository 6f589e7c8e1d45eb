/*
 * Queries the external MediaStore image table for distinct file paths. It returns either the
 * newest images at or above a size floor, or all non-empty images of one bucket, newest first.
 * Each query swallows any Throwable and returns null instead of a cursor, so callers must check
 * for null and close what they get.
 */
package com.baidu.androidstore.content.community;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

public class MediaStoreUtils {

    private static final String[] projection = {
        "DISTINCT " + MediaStore.Images.Media.DATA
    };

    public static Cursor queryRecentImages(Context context, int offset) {
        // The 20 KB (20480 byte) floor leaves out very small images.
        return queryRecentImagesMinSize(context, offset, 1024 * 20);
    }

    /**
     * The offset is appended after the sort order as a SQL limit, so it caps the row count: 30
     * returns at most the 30 most recently modified images of minSize bytes or more.
     */
    public static Cursor queryRecentImagesMinSize(Context context, int offset, int minSize) {
        StringBuilder selection = new StringBuilder();
        selection.append(MediaStore.Images.Media.SIZE).append(">=").append(minSize);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, selection.toString(), null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC limit " + offset);
        } catch (Throwable t) {
        }
        return cursor;
    }

    /**
     * An empty or null bucketId drops the bucket filter; otherwise the id is bound as a selection
     * argument.
     */
    public static Cursor queryImagesInBucket(Context context, String bucketId) {
        String selection = TextUtils.isEmpty(bucketId) ? (MediaStore.Images.Media.SIZE + ">0") : (
                MediaStore.Images.Media.BUCKET_ID + "=?" + " and " + MediaStore.Images.Media.SIZE + ">0");
        String[] selectionArgs = TextUtils.isEmpty(bucketId) ? null : new String[] {
            bucketId
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        } catch (Throwable t) {
        }
        return cursor;
    }

    /**
     * 判断外部存储是否已挂载
     */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        boolean retValue = false;
        if (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            retValue = true;
        }
        return retValue;
    }
}
