/*
 * Stores upgrade descriptions in the upgrade table. Each lookup and delete here filters on the
 * checkforversion column, which holds UpgradeFileInfo.signature. toContentValues and readUpgrade
 * convert between an UpgradeFileInfo and a row. They hand the features map to branchesToJson and
 * parseBranches, and the ext and force fields to the serialize and deserialize helpers of their
 * own classes. upsertUpgrade updates the first row with a given signature or inserts a new one,
 * and loadUpgrade copies a stored row into an object the caller supplies before firing
 * listener.onLoaded. Saving and deleting also have *Async forms that wrap the work in
 * executeSafely.
 */
package com.baidu.androidstore.cache.userinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.androidstore.database.AppCursor;
import com.baidu.androidstore.db.table.UpgradeTable;
import com.baidu.androidstore.upgrade.UpgradeExtInfo;
import com.baidu.androidstore.upgrade.UpgradeFileInfo;
import com.baidu.androidstore.upgrade.UpgradeForceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeDao extends BaseDao {

    public UpgradeDao(Context context, DaoListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Positions 1 to 20 must follow UpgradeTable.columns; position 0, the row id, is not read
     * here. Any nonzero flag counts as true. The features column holds the JSON written by
     * branchesToJson.
     */
    public static void readUpgrade(UpgradeFileInfo info, Cursor cursor) {
        info.version = cursor.getString(1);
        info.url = cursor.getString(2);
        info.needUpdate = cursor.getInt(3);
        info.fileName = cursor.getString(4);
        info.fileSize = cursor.getLong(5);
        info.fileMd5 = cursor.getString(6);
        info.time = cursor.getLong(7);
        info.features = parseBranches(cursor.getString(8));
        info.versionCode = cursor.getInt(9);
        info.docId = cursor.getString(10);
        info.signature = cursor.getString(11);
        info.needNotification = cursor.getInt(12) == 0 ? false : true;
        info.notificationTitle = cursor.getString(13);
        info.notificationContent = cursor.getString(14);
        info.extInfo = UpgradeExtInfo.deserialize(cursor.getString(15));
        info.forceInfos = UpgradeForceInfo.deserialize(cursor.getString(16));
        info.patchName = cursor.getString(17);
        info.patchSize = cursor.getLong(18);
        info.patchMd5 = cursor.getString(19);
        info.ready = cursor.getInt(20) == 0 ? false : true;
    }

    /**
     * Always true, so an existing row with the same signature is always overwritten.
     */
    private boolean canUpdate(Cursor cursor, UpgradeFileInfo info, ContentValues values) {
        return true;
    }

    /**
     * Writes every field, booleans as 1 or 0, so an update replaces the whole stored record.
     * Fields are written in the same order readUpgrade reads them back at positions 1 to 20.
     */
    public static ContentValues toContentValues(UpgradeFileInfo info) {
        ContentValues values = new ContentValues();
        values.put("version", info.version);
        values.put("baseurl", info.url);
        values.put("upgradetype", info.needUpdate);
        values.put("apkname", info.fileName);
        values.put("apksize", info.fileSize);
        values.put("apkmd5", info.fileMd5);
        values.put("timestamp", info.time);
        values.put("features", branchesToJson(info.features));
        values.put("version_code", info.versionCode);
        values.put("docid", info.docId);
        values.put("checkforversion", info.signature);
        values.put("neednotification", info.needNotification ? 1 : 0);
        values.put("notiftitle", info.notificationTitle);
        values.put("notifcontent", info.notificationContent);
        values.put("upgradeextinfo", UpgradeExtInfo.serialize(info.extInfo));
        values.put("upgradeforceinfos", UpgradeForceInfo.serialize(info.forceInfos));
        values.put("patchname", info.patchName);
        values.put("patchsize", info.patchSize);
        values.put("patchmd5", info.patchMd5);
        values.put("ispacthdiscarded", info.ready ? 1 : 0);
        return values;
    }

    /**
     * Expects a JSON array of objects, each with a branch string and a features array of strings.
     * Repeated branch names merge into one list:
     * [{"branch":"a","features":["x"]},{"branch":"a","features":["y"]}] gives a -> [x, y]. On
     * malformed JSON the trace is printed and whatever was parsed before the error is returned. A
     * string that is not a JSON array therefore gives an empty map, never null.
     */
    public static HashMap<String, List<String>> parseBranches(String string) {
        HashMap<String, List<String>> branches = new HashMap<String, List<String>>();
        try {
            JSONArray array = new JSONArray(string);
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                String branch = object.getString("branch");

                JSONArray featureArray = object.getJSONArray("features");
                List<String> features = branches.get(branch);
                if (features == null) {
                    features = new ArrayList<String>();
                    branches.put(branch, features);
                }

                int featureCount = featureArray.length();
                for (int j = 0; j < featureCount; j++) {
                    features.add(featureArray.getString(j));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return branches;
    }

    /**
     * Null or empty maps give "[]". Entries with an empty branch name, or with a null or empty
     * feature list, are left out, so parseBranches on the result rebuilds only the kept entries.
     * Object order follows HashMap iteration, so the text is not sorted.
     */
    public static String branchesToJson(HashMap<String, List<String>> branches) {
        JSONArray array = new JSONArray();
        if (branches != null && branches.size() > 0) {
            Set<Entry<String, List<String>>> entries = branches.entrySet();
            Iterator<Entry<String, List<String>>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Entry<String, List<String>> entry = iterator.next();
                List<String> features = entry.getValue();
                String branch = entry.getKey();

                if (!TextUtils.isEmpty(branch) && features != null && features.size() != 0) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("branch", branch);

                        JSONArray featureArray = new JSONArray();
                        int size = features.size();
                        for (int i = 0; i < size; i++) {
                            featureArray.put(features.get(i));
                        }
                        object.put("features", featureArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A failed put skips only this branch, and the loop goes on with the next
                        // entry.
                        continue;
                    }
                    array.put(object);
                }
            }
        }
        return array.toString();
    }

    /**
     * Updates only the first row with this signature, by its row id from column 0; any further
     * rows with the same signature keep their old values. An exception from the query or the write
     * propagates after the cursor is closed.
     */
    private void upsertUpgrade(UpgradeFileInfo info) {
        SQLiteDatabase db = getDatabase();
        if (isOpen(db)) {
            AppCursor appCursor = null;
            try {
                Cursor cursor =
                        db.query("upgrade", UpgradeTable.columns,
                                "checkforversion=?", new String[]{
                                        info.signature
                                }, null, null, null);
                appCursor = new AppCursor(cursor);
                ContentValues values = toContentValues(info);
                if (appCursor != null && appCursor.moveToFirst()) {
                    long id = appCursor.getLong(0);
                    if (canUpdate(appCursor, info, values)) {
                        db.update("upgrade", values, whereId(id, null), null);
                    }
                } else {
                    db.insert("upgrade", "nullcol", values);
                }
            } finally {
                if (appCursor != null) {
                    appCursor.close();
                }
            }
        }
    }

    /**
     * Returns at once. info is read only when the Runnable runs, so changes the caller makes to it
     * in the meantime can end up in the stored row.
     */
    public void saveAsync(final UpgradeFileInfo info) {
        executeSafely(new Runnable() {
            @Override
            public void run() {
                upsertUpgrade(info);
            }
        });
    }

    /**
     * Deletes every row with this signature, on the caller's thread and with no callback.
     */
    public void deleteByCheckForVersion(String signature) {
        SQLiteDatabase db = getDatabase();
        if (isOpen(db)) {
            db.delete("upgrade", "checkforversion=?", new String[]{
                    signature
            });
        }
    }

    /**
     * run() is called right away instead of going through executeSafely. If no row matches, info is
     * left unchanged. Exceptions are printed and swallowed, and onLoaded still fires whenever the
     * database is open.
     */
    public void loadUpgrade(final String checkForVersion, final UpgradeFileInfo info) {
        new SafeTask() {
            @Override
            public void runTask() {
                SQLiteDatabase db = getDatabase();
                if (isOpen(db)) {
                    AppCursor appCursor = null;
                    try {
                        Cursor cursor =
                                db.query("upgrade", UpgradeTable.columns,
                                        "checkforversion=?",
                                        new String[]{
                                                checkForVersion
                                        }, null, null, null);
                        appCursor = new AppCursor(cursor);
                        if (appCursor != null && appCursor.moveToFirst()) {
                            // Only the first matching row is copied into info.
                            readUpgrade(info, cursor);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (null != appCursor) {
                            appCursor.close();
                        }
                    }

                    // Runs after the cursor is closed, whether or not a row matched, so onLoaded
                    // alone does not tell the caller that info was filled.
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }
            }
        }.run();

    }

    /**
     * Queues deleteByCheckForVersion, so the rows are gone only after the Runnable has run.
     */
    public void deleteAsync(final String checkForVersion) {
        executeSafely(new Runnable() {
            @Override
            public void run() {
                deleteByCheckForVersion(checkForVersion);
            }
        });
    }

}
