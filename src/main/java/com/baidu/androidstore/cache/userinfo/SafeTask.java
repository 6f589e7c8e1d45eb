/*
 * Runs runTask and drops SQLite disk I/O errors, full-database errors and "no transaction is
 * active" errors. Other SQLiteExceptions, including those with a null message, are rethrown, and
 * non-SQLite exceptions pass through.
 */
package com.baidu.androidstore.cache.userinfo;

import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;

public abstract class SafeTask implements Runnable {
    @Override
    public void run() {
        try {
            runTask();
        } catch (SQLiteDiskIOException e) {
            // Ignore
        } catch (SQLiteFullException e) {
            // Ignore
        } catch (SQLiteException e) {
            // Ignore exception "no transaction is active"
            final String msg = e.getMessage();
            if (msg == null || !msg.contains("no transaction is active")) {
                throw e;
            }
        }
    }

    public abstract void runTask();
}
