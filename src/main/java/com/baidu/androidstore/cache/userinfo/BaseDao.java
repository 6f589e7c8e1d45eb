/*
 * Base for the DAOs that holds the application context, a lazily fetched database and an optional
 * listener. It owns one static single-thread executor, so tasks queued by every DAO instance run
 * one after another.
 */
package com.baidu.androidstore.cache.userinfo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.androidstore.database.AppDatabase;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class BaseDao {

    private Context context;
    protected SQLiteDatabase database;
    protected DaoListener listener;
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public BaseDao(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void executeSafely(final Runnable task) {
        executor.execute(new SafeTask() {
            @Override
            public void runTask() {
                task.run();
            }
        });
    }

    public static Executor getExecutor() {
        return executor;
    }

    public Context getContext() {
        return context;
    }

    /**
     * whereId(7, null) gives "_id=7" and whereId(7, "a=1") gives "_id=7 AND (a=1)". The
     * parentheses keep an OR in the extra clause from escaping the id test.
     */
    public String whereId(long id, String originalSelection) {
        StringBuilder result = new StringBuilder(256);
        result.append("_id").append("=");
        result.append(id);
        if (originalSelection != null) {
            result.append(" AND (");
            result.append(originalSelection);
            result.append(')');
        }
        return result.toString();
    }

    public void setListener(DaoListener listener) {
        this.listener = listener;
    }

    protected boolean isOpen(SQLiteDatabase db) {
        return db != null;
    }

    protected SQLiteDatabase getDatabase() {
        if (database == null) {
            database = AppDatabase.getInstance(context).getDatabase();
        }
        return database;
    }

}
