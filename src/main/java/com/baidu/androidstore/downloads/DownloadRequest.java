/*
 * Collects one download's settings through chained setters that each return this. toContentValues
 * then turns them into the columns of a new row, with the caller's package name added. Only the
 * URI is required; every other setting keeps its default until set.
 */
package com.baidu.androidstore.downloads;

import android.content.ContentValues;
import android.net.Uri;

/**
 * One download to enqueue: the source URI and the row values DownloadManager.insert writes.
 * Visibility 1 shows the download, 2 hides it; allowed network types 2 means Wi-Fi only.
 */
public class DownloadRequest {

    private final Uri uri;
    private String mimeType;
    private String title;
    private String description;
    private String sourceKey;
    private String fileName;
    private String referrer;
    /**
     * The download is shown unless setNotificationVisibility changes it.
     */
    private int visibility = 1;
    private int allowedNetworkTypes = -1;
    private boolean silent;

    public DownloadRequest(Uri uri) {
        // Rejecting null here lets toContentValues call uri.toString without a check.
        if (uri == null) {
            throw new NullPointerException();
        }
        this.uri = uri;
    }

    public DownloadRequest setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public DownloadRequest setTitle(String title) {
        this.title = title;
        return this;
    }

    public DownloadRequest setDescription(String description) {
        this.description = description;
        return this;
    }

    public DownloadRequest setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
        return this;
    }

    /**
     * The name the downloaded file gets in the download folder (the hint column).
     */
    public DownloadRequest setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadRequest setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    public DownloadRequest setNotificationVisibility(int visibility) {
        this.visibility = visibility;
        return this;
    }

    public DownloadRequest setAllowedNetworkTypes(int flags) {
        this.allowedNetworkTypes = flags;
        return this;
    }

    public DownloadRequest setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    /**
     * The values of a new row; the provider adds the pending status.
     */
    public ContentValues toContentValues(String packageName) {
        ContentValues values = new ContentValues();
        values.put("uri", uri.toString());
        // The package comes from the caller rather than from a Context, since the request holds
        // none.
        values.put("notificationpackage", packageName);
        values.put("destination", 0);
        values.put("hint", fileName);
        values.put("mimetype", mimeType);
        // Title and description are stored as empty text when unset, while hint, mimetype,
        // sourcekey and referer may be stored as null.
        values.put("title", title == null ? "" : title);
        values.put("description", description == null ? "" : description);
        values.put("sourcekey", sourceKey);
        values.put("referer", referrer);
        values.put("visibility", visibility);
        values.put("allowed_network_types", allowedNetworkTypes);
        // The flag is stored as 1 or 0.
        values.put("silent", silent ? 1 : 0);
        return values;
    }
}
