/*
 * Upgrades the app's database schema one version at a time. migrate is a chain of if-blocks, each
 * matching one exact oldVersion; a block applies that step's column additions or table creations,
 * then bumps oldVersion so the next block fires, and newVersion only limits how far the chain
 * runs. The step from 2 to 3 is the only one that rebuilds tables. migrateDownloadStatus does it
 * for downloads and updates, each in its own transaction, with a drop-and-recreate fallback that
 * empties that table. Columns are added through the inherited addColumn, and the rebuilt column
 * lists come from the table classes.
 */
package com.baidu.androidstore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.androidstore.content.community.feedlist.schema.FeedListSchema;
import com.baidu.androidstore.cache.db.DbHelper;
import com.baidu.androidstore.db.table.AppUseInfoTable;
import com.baidu.androidstore.db.table.DownloadsTable;
import com.baidu.androidstore.db.table.FeedbackHistoryTable;
import com.baidu.androidstore.db.table.UpdatesTable;
import com.baidu.androidstore.db.table.UserInfoTable;

public class AppDatabaseHelper extends DbHelper {
    public AppDatabaseHelper(Context context, String name, int version,
                             SchemaCallback callback) {
        // No cursor factory is given; the schema callback is handed on to DbHelper.
        super(context, name, null, version, callback);
    }

    /**
     * Replaces the old downloaded flags with one downloadstatus column in both downloads and
     * updates. For each table it adds the column, fills it from the old flags, copies only the
     * columns named in the table class into a backup table, drops the original and renames the
     * backup. Example for downloads: isdownloaded 1 gives status 2, isdownloaded 0 gives 1.
     */
    private void migrateDownloadStatus(SQLiteDatabase db) {
        // Set when any step throws; endTransaction then rolls back, because
        // setTransactionSuccessful was not reached.
        boolean needRecreate = false;
        db.beginTransaction();
        try {
            // 1. add new column for downloads table
            addColumn(db, "downloads", "downloadstatus", "integer");

            // 2. set default value for major column downloadstatus
            db.execSQL("update downloads set downloadstatus=(case when isdownloaded!=0 then 2 else 1 end)");

            // 3. rebuild the table with the current column list
            String[] columns = DownloadsTable.columns;
            // The select list comes from DownloadsTable.columns, so a column named there that the
            // old table lacks makes this statement fail and sends control to the recreate path.
            String dropIsDownloadedColumn = join(columns);
            db.execSQL("create table backup as select " +
                    dropIsDownloadedColumn +
                    " from downloads");
            // The original is dropped only after the copy succeeds, inside the same transaction,
            // so a failure here still rolls back to the untouched table.
            db.execSQL("drop table if exists downloads");
            db.execSQL("alter table backup rename to downloads");
            // Marked successful as the last step, so any earlier exception leads to a rollback.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            needRecreate = true;
        } finally {
            db.endTransaction();
        }

        // After a rollback the table is dropped and recreated empty from the current schema, so
        // its rows are discarded instead of left half-migrated.
        if (needRecreate) {
            db.execSQL("drop table if exists downloads");
            String createTableSql = new DownloadsTable().createSql();
            db.execSQL(createTableSql);
        }

        ///////
        ///////  Migrating updates table
        ///////
        needRecreate = false;
        // The updates table gets its own transaction, so a failure here does not undo the
        // downloads migration. Its status maps three ways: isdownloaded set gives 2, otherwise
        // isdownloading set gives 1, otherwise 0. A row with both flags set gets 2, because the
        // first case wins.
        db.beginTransaction();
        try {
            // 1. add new column for updates table
            addColumn(db, "updates", "downloadstatus", "integer");

            // 2. set default value for major column downloadstatus
            db.execSQL("update updates set downloadstatus=(case when isdownloaded!=0 then 2 when isdownloading!=0 then 1 else 0 end)");

            // 3. rebuild the table with the current column list
            String[] columns = UpdatesTable.columns;
            // The column list comes from UpdatesTable.columns, with the same failure rule as for
            // downloads.
            String dropIsDownloadedColumn = join(columns);
            db.execSQL("create table backup as select " +
                    dropIsDownloadedColumn +
                    " from updates");

            db.execSQL("drop table if exists updates");
            db.execSQL("alter table backup rename to updates");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            needRecreate = true;
        } finally {
            db.endTransaction();
        }

        // Same fallback as for downloads: the updates rows are discarded and the table is rebuilt
        // from the current schema.
        if (needRecreate) {
            db.execSQL("drop table if exists updates");
            String createTableSql = new UpdatesTable().createSql();
            db.execSQL(createTableSql);
        }
    }

    /**
     * Blocks must stay in ascending order, since each one tests the value the block before it
     * left. A new version needs a new block at the end that bumps oldVersion. Example: upgrading
     * from 14 to 26 runs blocks 14 through 25 in turn, twelve steps. A start below 2 matches no
     * block, and nothing changes.
     */
    @Override
    public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 2 && newVersion > 2) {
            migrateDownloadStatus(db);
            // Advancing oldVersion inside each block lets the following block run in the same
            // call.
            oldVersion = 3;
        }

        if (oldVersion == 3 && newVersion > 3) {
            addColumn(db, "upgrade", "docid", "text");
            oldVersion = 4;
        }

        if (oldVersion == 4 && newVersion > 4) {
            addColumn(db, "downloads", "apkmd5", "text");
            addColumn(db, "downloads", "ispackagebroken", "integer");
            addColumn(db, "updates", "apkmd5", "text");
            addColumn(db, "updates", "ispackagebroken", "integer");
            oldVersion = 5;
        }

        if (oldVersion == 5 && newVersion > 5) {
            addColumn(db, "updates", "signconflict", "integer");
            oldVersion = 6;
        }

        if (oldVersion == 6 && newVersion > 6) {
            addColumn(db, "updates", "minsdk", "integer");
            oldVersion = 7;
        }

        if (oldVersion == 7 && newVersion > 7) {
            // Step 7 to 8 changes no schema; it only advances the version.
            oldVersion = 8;
        }

        if (oldVersion == 8 && newVersion > 8) {
            addColumn(db, "category", "cateAppNameF", "text");
            addColumn(db, "category", "cateAppNameS", "text");
            addColumn(db, "upgrade", "checkforversion", "text");
            oldVersion = 9;
        }

        if (oldVersion == 9 && newVersion > 9) {
            addColumn(db, "updates", "whatsnews", "text");
            addColumn(db, "updates", "importantupdate", "integer");
            oldVersion = 10;
        }

        if (oldVersion == 10 && newVersion > 10) {
            addColumn(db, "downloads", "silentdownloadtype", "integer");
            addColumn(db, "upgrade", "neednotification", "integer");

            oldVersion = 11;
        }

        if (oldVersion == 11 && newVersion > 11) {
            addColumn(db, "updates", "startuptimestamp", "integer");
            addColumn(db, "updates", "iscacheevicted", "integer");

            oldVersion = 12;
        }

        if (oldVersion == 12 && newVersion > 12) {
            // Databases older than 13 lack this table; new databases get it from
            // AppDatabase.createTables.
            String sql = new AppUseInfoTable().createSql();
            db.execSQL(sql);

            oldVersion = 13;
        }

        if (oldVersion == 13 && newVersion > 13) {
            addColumn(db, "upgrade", "notiftitle", "text");
            addColumn(db, "upgrade", "notifcontent", "text");
            oldVersion = 14;
        }

        if (oldVersion == 14 && newVersion > 14) {
            addColumn(db, "downloads", "isdownloadlaterbywifi", "integer");
            addColumn(db, "updates", "isdownloadlaterbywifi", "integer");
            addColumn(db, "downloads", "sessionseqcode", "integer");
            addColumn(db, "updates", "sessionseqcode", "integer");
            addColumn(db, "downloads", "sessionid", "text");
            addColumn(db, "updates", "sessionid", "text");
            oldVersion = 15;
        }

        if (oldVersion == 15 && newVersion > 15) {
            // This step both creates the feedback history table and adds the patch download
            // columns to updates.
            String sql = new FeedbackHistoryTable().createSql();
            db.execSQL(sql);

            //补丁下载
            addColumn(db, "updates", "patchdownloadurl", "text");
            addColumn(db, "updates", "patchmd5", "text");
            addColumn(db, "updates", "patchsize", "integer");
            addColumn(db, "updates", "patchsavesize", "integer");
            addColumn(db, "updates", "ispacthdiscarded", "integer");

            oldVersion = 16;
        }

        if (oldVersion == 16 && newVersion > 16) {
            // Creates the user info table and adds two columns to installs in one step.
            String sql = new UserInfoTable().createSql();
            db.execSQL(sql);

            addColumn(db, "installs", "installflag", "integer");
            addColumn(db, "installs", "haslauncher", "integer");
            oldVersion = 17;
        }

        if (oldVersion == 17 && newVersion > 17) {
            addColumn(db, "downloads", "downloadsource", "text");
            addColumn(db, "updates", "downloadsource", "text");

            addColumn(db, "updates", "appistop", "integer");

            oldVersion = 18;
        }
        if (oldVersion == 18 && newVersion > 18) {
            addColumn(db, "upgrade", "upgradeextinfo", "text");

            oldVersion = 19;
        }
        if (oldVersion == 19 && newVersion > 19) {
            // Creates the feed list table for databases reaching version 20.
            String sql = new FeedListSchema().getCreateTableSql();
            db.execSQL(sql);

            oldVersion = 20;
        }
        if (oldVersion == 20 && newVersion > 20) {
            addColumn(db, "downloads", "launchafterinstalled", "integer");
            addColumn(db, "updates", "launchafterinstalled", "integer");

            oldVersion = 21;
        }
        if (oldVersion == 21 && newVersion > 21) {
            // Runs the feed list create statement for databases reaching version 22.
            String sql = new FeedListSchema().getCreateTableSql();
            db.execSQL(sql);

            oldVersion = 22;
        }
        if (oldVersion == 22 && newVersion > 22) {
            //添加强制升级项
            addColumn(db, "upgrade", "upgradeforceinfos", "text");
            oldVersion = 23;
        }

        if (oldVersion == 23 && newVersion > 23) {
            addColumn(db, "downloads", "offerid", "text");
            oldVersion = 24;
        }

        if (oldVersion == 24 && newVersion > 24) {
//            upgrade表添加
            addColumn(db, "upgrade", "patchname", "text");
            addColumn(db, "upgrade", "patchsize", "integer");
            addColumn(db, "upgrade", "patchmd5", "text");
            addColumn(db, "upgrade", "ispacthdiscarded", "integer");
//            downloads表添加
            addColumn(db, "downloads", "patchdownloadurl", "text");
            addColumn(db, "downloads", "patchsize", "integer");
            addColumn(db, "downloads", "patchmd5", "text");
            oldVersion = 25;
        }
        if (oldVersion == 25 && newVersion > 25) {
            // Last step, ending at 26, the version AppDatabase passes in; version 27 would need a
            // block after this one.
            addColumn(db, "downloads", "downloadlimitid", "text");
            oldVersion = 26;
        }
    }
}
