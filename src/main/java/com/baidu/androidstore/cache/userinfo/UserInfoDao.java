/*
 * Stores user data in the userinfo table, keyed by user id. Each row holds a login status ordinal
 * and three JSON parts: a task list, extra info and a sign-in list. The async methods hand work to
 * base-class executors, and those run loadUser, saveUser or deleteUser. loadUser fills
 * caller-supplied objects in place, stores the row's login status in the loginStatus field, and
 * then notifies the listener. toContentValues is the write side of the row layout, and
 * fillFromCursor and readLoginStatus are its read side.
 */
package com.baidu.androidstore.cache.userinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.baidu.androidstore.database.AppCursor;
import com.baidu.androidstore.db.table.UserInfoTable;
import com.baidu.androidstore.user.model.UserExtInfo;
import com.baidu.androidstore.user.model.UserLoginStatus;
import com.baidu.androidstore.user.model.UserSignInList;
import com.baidu.androidstore.user.model.UserTaskList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoDao extends BaseDao {

    /**
     * Starts as UNKNOWN and is written only by loadUser in this class, so getLoginStatus returns
     * UNKNOWN until a load finds a row.
     */
    UserLoginStatus loginStatus = UserLoginStatus.UNKNOWN;

    public UserInfoDao(Context context, DaoListener daoListener) {
        super(context);
        this.listener = daoListener;
    }

    public UserLoginStatus getLoginStatus() {
        return this.loginStatus;
    }

    /**
     * A null userId schedules nothing, so the listener is not notified either.
     */
    public void loadAsync(final String userId, final UserTaskList taskList, final UserExtInfo extInfo, final UserSignInList signInList) {
        if (userId != null) {
            getExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    loadUser(userId, taskList, extInfo, signInList);
                }
            });
        }
    }

    public void loadUser(final String userId, final UserTaskList taskList, final UserExtInfo extInfo, final UserSignInList signInList) {
        new SafeTask() {

            @Override
            public void runTask() {
                if (userId != null) {
                    SQLiteDatabase db = getDatabase();
                    if (!isOpen(db)) {
                        return;
                    }
                    AppCursor cursor = null;
                    try {
                        cursor = new AppCursor(db.query("userinfo", UserInfoTable.columns, "userid=?", new String[] {
                            userId
                        }, null, null, null));
                        if (cursor != null && cursor.moveToFirst()) {
                            fillFromCursor(taskList, extInfo, signInList, cursor);
                            // The column values were already copied into the caller's objects, so
                            // only the status needs to be kept on this DAO.
                            loginStatus = readLoginStatus(cursor);
                        } else {
                            // A missing row resets the status to UNKNOWN, whereas an exception
                            // caught below leaves the previous value in place.
                            loginStatus = UserLoginStatus.UNKNOWN;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Reached after a found row, after a missing row and after a caught exception,
                    // but not when userId is null or the database is not open.
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }
            }
        }.run();
    }

    /**
     * Reads column 2 as task-list JSON, column 3 as extra-info JSON and column 4 as sign-in JSON.
     * Each part is filled only when its target is non-null and its column is non-empty. Parsing
     * goes into a fresh object before copyFrom, so a JSONException leaves that target unchanged
     * rather than half-filled.
     */
    public static void fillFromCursor(UserTaskList taskList, UserExtInfo extInfo, UserSignInList signInList, Cursor cursor) {
        // The task list's name labels all three temporary objects, so a null taskList makes the
        // other two get built with a null id.
        String userId = taskList != null ? taskList.getName() : null;
        if (taskList != null) {
            String taskListStr = cursor.getString(2);
            if (!TextUtils.isEmpty(taskListStr)) {
                try {
                    UserTaskList temp = new UserTaskList(userId);
                    temp.parseJson(new JSONObject(taskListStr));
                    taskList.copyFrom(temp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (extInfo != null) {
            String extInfoStr = cursor.getString(3);
            if (!TextUtils.isEmpty(extInfoStr)) {
                try {
                    UserExtInfo temp = new UserExtInfo(userId);
                    temp.parseFromJson(new JSONObject(extInfoStr));
                    extInfo.copyFrom(temp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (signInList != null) {
            String signInListStr = cursor.getString(4);
            if (!TextUtils.isEmpty(signInListStr)) {
                try {
                    UserSignInList temp = new UserSignInList(userId);
                    temp.parseJson(new JSONObject(signInListStr));
                    signInList.copyFrom(temp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static UserLoginStatus readLoginStatus(Cursor cursor) {
        // column 5 holds the login status ordinal
        int loginStatusInt = cursor.getInt(5);
        UserLoginStatus loginStatus;
        try {
            // A stored 1 maps to the second enum constant. A negative value, or one past the last
            // constant, throws ArrayIndexOutOfBoundsException and falls back to UNKNOWN. Because
            // ordinals are stored, reordering or inserting constants changes what existing rows
            // mean.
            loginStatus = UserLoginStatus.values()[loginStatusInt];
        } catch (Exception e) {
            loginStatus = UserLoginStatus.UNKNOWN;
        }
        return loginStatus;
    }

    public void saveAsync(final String userId, final UserLoginStatus loginStatus, final UserTaskList taskList, final UserExtInfo extInfo,
            final UserSignInList signInList) {
        // A null userId is dropped without any write.
        if (userId != null) {
            executeSafely(new Runnable() {

                @Override
                public void run() {
                    saveUser(userId, loginStatus, taskList, extInfo, signInList);
                }
            });
        }
    }

    final void saveUser(final String userId, final UserLoginStatus loginStatus, final UserTaskList taskList, final UserExtInfo extInfo,
            final UserSignInList signInList) {
        if (userId != null) {
            SQLiteDatabase db = getDatabase();
            if (!isOpen(db)) {
                return;
            }
            AppCursor cursor = null;
            try {
                cursor = new AppCursor(db.query("userinfo", UserInfoTable.columns, "userid=?",
                        new String[] {
                            userId
                        }, null, null, null));
                // Parts passed as null are left out of values, so an update keeps their stored
                // columns as they were.
                ContentValues values = toContentValues(userId, loginStatus, taskList, extInfo, signInList);
                if (cursor != null && cursor.moveToFirst()) {
                    // Column 0 is taken as the row id, so only the first matching row is updated.
                    long rowId = cursor.getLong(0);
                    db.update("userinfo", values, whereId(rowId, null), null);
                } else {
                    // No row exists yet for this user id, so a new one is inserted.
                    db.insert("userinfo", "nullcol", values);
                }
            } catch (SQLiteException e) {
                // write failures are ignored
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public void deleteAsync(final String userId) {
        if (userId != null) {
            executeSafely(new Runnable() {

                @Override
                public void run() {
                    deleteUser(userId);
                }
            });
        }
    }

    /**
     * Removes every row with this user id. A SQLiteException raised here is not caught in this
     * method.
     */
    final void deleteUser(String userId) {
        if (userId == null) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        if (!isOpen(db)) {
            return;
        }
        db.delete("userinfo", "userid=?", new String[] {
            userId
        });
    }

    /**
     * userid is always put. Every other key is put only when its argument is non-null and, for the
     * JSON parts that declare it, serializes without a JSONException.
     */
    public static ContentValues toContentValues(String userId, UserLoginStatus loginStatus, UserTaskList taskList, UserExtInfo extInfo,
            UserSignInList signInList) {
        ContentValues values = new ContentValues();
        values.put("userid", userId);
        if (loginStatus != null) {
            // Saved as the enum ordinal, which readLoginStatus maps back through values().
            values.put("loginstatus", loginStatus.ordinal());
        }
        if (taskList != null) {
            try {
                values.put("tasklist", taskList.toJson().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (extInfo != null) {
            try {
                values.put("extinfo", extInfo.toJson().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (signInList != null) {
            // UserSignInList.toJson declares no JSONException.
            values.put("signinlist", signInList.toJson().toString());
        }
        return values;
    }
}
