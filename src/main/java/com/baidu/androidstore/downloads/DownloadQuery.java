/*
 * Builds the selection for a read of the downloads provider. setFilterByIds stores the ids and
 * returns this for chaining, and runQuery joins an id filter from DownloadManager with the deleted
 * check.
 */
package com.baidu.androidstore.downloads;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Filter for DownloadManager.query: the ids to read, or all rows not marked deleted.
 */
public class DownloadQuery {

    private long[] ids;

    public DownloadQuery setFilterByIds(long... ids) {
        this.ids = ids;
        return this;
    }

    Cursor runQuery(ContentResolver resolver, String[] projection, Uri baseUri) {
        String selection = "deleted != 1";
        String[] args = null;
        // Null or empty ids mean no id filter. Named ids are joined with AND, so deleted rows stay
        // hidden even when asked for.
        if (ids != null && ids.length > 0) {
            selection = DownloadManager.buildIdSelection(ids) + " AND " + selection;
            args = DownloadManager.buildIdArgs(ids);
        }
        // Rows come back most recently modified first.
        return resolver.query(baseUri, projection, selection, args, "lastmod DESC");
    }
}
