/*
 * Process-wide access point to the app's SQLite file, opened through AppDatabaseHelper at schema
 * version 26; it also serves as that helper's SchemaCallback. getInstance builds one instance with
 * double-checked locking on the application context. getDatabase returns a writable handle,
 * falling back to a direct open when the helper fails, and returns null if both fail. createTables
 * and dropTables run the create or drop statements for the same ten tables in the same fixed
 * order.
 */
package com.baidu.androidstore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.baidu.androidstore.content.community.feedlist.schema.FeedListSchema;
import com.baidu.androidstore.db.table.AppUseInfoTable;
import com.baidu.androidstore.db.table.CategoryTable;
import com.baidu.androidstore.db.table.DownloadsTable;
import com.baidu.androidstore.db.table.FeedbackHistoryTable;
import com.baidu.androidstore.db.table.SearchTable;
import com.baidu.androidstore.db.table.UpdatesTable;
import com.baidu.androidstore.db.table.InstallsTable;
import com.baidu.androidstore.db.table.UpgradeTable;
import com.baidu.androidstore.db.table.UserInfoTable;

public class AppDatabase implements SchemaCallback {
    /**
     * volatile so that the unlocked first check in getInstance sees a fully built object.
     */
    private static volatile AppDatabase instance = null;
    private Context context;
    private AppDatabaseHelper helper = null;

    private AppDatabase(Context context) {
        this.context = context;
        // Version 26 matches the last step in AppDatabaseHelper.migrate; raising it needs a
        // matching new step there.
        helper = new AppDatabaseHelper(context, "androidStore.db", 26, this);
    }

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context is kept instead of the caller's, so the singleton
                    // does not hold on to a shorter-lived context.
                    instance = new AppDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = helper.getWritableDatabase();
        } catch (SQLiteException sqLiteException) {
            try {
                String databaseName = context.getDatabasePath("androidStore.db").getPath();
                // The fallback opens the same file read-write without the helper's version
                // handling; it does not create the file if it is missing.
                sqLiteDatabase = SQLiteDatabase.openDatabase(databaseName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } catch (Throwable throwable) {
                // Both errors are logged only after both opens fail, and the method then returns
                // null, so callers have to check for null.
                Log.e("AppDatabase", "helper open failed", sqLiteException);
                Log.e("AppDatabase", "direct open failed", throwable);
            }
        }
        return sqLiteDatabase;
    }

    @Override
    public void createTables(SQLiteDatabase db) {
        // A null or closed database is skipped silently and no tables are created.
        if (db == null || !db.isOpen()) {
            return;
        }
        // Each table class supplies its own create statement; a table added here also needs a
        // migrate step that creates it for existing databases.
        String sql = new InstallsTable().createSql();
        db.execSQL(sql);

        sql = new DownloadsTable().createSql();
        db.execSQL(sql);

        sql = new UpdatesTable().createSql();
        db.execSQL(sql);

        sql = new CategoryTable().createSql();
        db.execSQL(sql);

        sql = new SearchTable().createSql();
        db.execSQL(sql);

        sql = new UpgradeTable().createSql();
        db.execSQL(sql);

        sql = new AppUseInfoTable().createSql();
        db.execSQL(sql);

        sql = new FeedbackHistoryTable().createSql();
        db.execSQL(sql);

        sql = new UserInfoTable().createSql();
        db.execSQL(sql);

        sql = new FeedListSchema().getCreateTableSql();
        db.execSQL(sql);
    }

    @Override
    public void dropTables(SQLiteDatabase db) {
        if (db == null || !db.isOpen()) {
            return;
        }
        // Drops the same tables as createTables, in the same order.
        String sql = new InstallsTable().dropSql();
        db.execSQL(sql);

        sql = new DownloadsTable().dropSql();
        db.execSQL(sql);

        sql = new UpdatesTable().dropSql();
        db.execSQL(sql);

        sql = new CategoryTable().dropSql();
        db.execSQL(sql);

        sql = new SearchTable().dropSql();
        db.execSQL(sql);

        sql = new UpgradeTable().dropSql();
        db.execSQL(sql);

        sql = new AppUseInfoTable().dropSql();
        db.execSQL(sql);

        sql = new FeedbackHistoryTable().dropSql();
        db.execSQL(sql);

        sql = new UserInfoTable().dropSql();
        db.execSQL(sql);

        // The feed list schema uses its own method names for its statements.
        sql = new FeedListSchema().getDropTableSql();
        db.execSQL(sql);
    }
}
