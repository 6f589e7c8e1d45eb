/*
 * Turns an Android Uri into a filesystem path string, or returns null when no path can be found.
 * On KitKat and later, getPath checks whether the Uri is a document Uri and routes it by
 * authority. External storage documents become a path under the primary storage directory.
 * Download documents are looked up through a public downloads content Uri, and media documents
 * through the matching MediaStore table. Other content Uris are queried directly, and file Uris
 * return their own path. Every content lookup goes through getDataColumn, which reads the _data
 * column of the first row.
 */
package com.baidu.androidstore.tools.qrcode;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileUriResolver {
    public static String getPath(Context context, Uri uri) {
        Long id;
        String path = null;
        String documentId = null;
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if (FileUriResolver.isExternalStorageDocument(uri)) {
                documentId = DocumentsContract.getDocumentId(uri);
                String[] parts = documentId.split(":");
                // A document id such as "primary:DCIM/a.jpg" splits into "primary" and
                // "DCIM/a.jpg", giving the external storage directory plus "/DCIM/a.jpg". Any
                // other volume prefix, or an id with no colon, leaves path null.
                path = parts.length >= 2 && "primary".equalsIgnoreCase(parts[0]) ? Environment.getExternalStorageDirectory() + "/" + parts[1] : null;
            } else if (FileUriResolver.isDownloadsDocument(uri)) {
                documentId = DocumentsContract.getDocumentId(uri);
                // A non-numeric document id falls back to 0, so the query is still built and run
                // rather than the parse exception escaping.
                try {
                    id = Long.valueOf(documentId);
                } catch (Exception e) {
                    id = 0L;
                }
                Uri downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id);
                path = FileUriResolver.getDataColumn(context, downloadUri, null, null);
            } else if (FileUriResolver.isMediaDocument(uri)) {
                documentId = DocumentsContract.getDocumentId(uri);
                String[] parts = documentId.split(":");
                if (parts.length >= 2) {
                    String type = parts[0];
                    // Only the image, video and audio types map to a table. Any other type leaves
                    // contentUri null, so path stays null without a query.
                    Uri contentUri = "image".equals(type) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : ("video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : ("audio".equals(type) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null));
                    // The part after the colon is the row id, matched against _id in the
                    // selection.
                    String[] selectionArgs = new String[]{parts[1]};
                    path = contentUri != null ? FileUriResolver.getDataColumn(context, contentUri, "_id=?", selectionArgs) : null;
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = FileUriResolver.getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }

    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = new String[]{column};
        // The projection asks only for _data. A null cursor or an empty result returns null, and
        // the finally block closes the cursor on every path, including when getColumnIndexOrThrow
        // throws.
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
            return null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each authority check compares exactly against one fixed string, so a Uri with a null
     * authority returns false.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        String expected = "com.android.externalstorage.documents";
        String authority = uri.getAuthority();
        return expected.equals(authority);
    }

    public static boolean isDownloadsDocument(Uri uri) {
        String expected = "com.android.providers.downloads.documents";
        String authority = uri.getAuthority();
        return expected.equals(authority);
    }

    public static boolean isMediaDocument(Uri uri) {
        String expected = "com.android.providers.media.documents";
        String authority = uri.getAuthority();
        return expected.equals(authority);
    }
}
