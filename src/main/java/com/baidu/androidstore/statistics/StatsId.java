/*
 * Maps numeric tags into ids from 0 to 19999 and can export the class's own declared fields, read
 * by reflection, as name and id pairs.
 */
package com.baidu.androidstore.statistics;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.androidstore.utils.DeviceUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

public class StatsId {

    public static int normalizeId(int id) {
        // Java's % keeps the sign, so -20005 gives -5 and then 5, while 45001 gives 5001.
        return Math.abs(id % 20000);
    }

    public static int parseId(String tag) {
        int id = 0;
        if (!TextUtils.isEmpty(tag)) {
            try {
                // Parsing as long accepts tags beyond int range, and the remainder always fits an
                // int; empty, null or non-numeric tags give 0, the same as a tag of 20000.
                id = (int) (Long.parseLong(tag) % 20000);
                id = Math.abs(id);
            } catch (Exception e) {
            }
        }
        return id;
    }

    // Dumps every declared field name with its id to external storage, logging duplicated ids.
    public static boolean exportStatsIds() {
        if (DeviceUtils.isSdCardAvailable()) {
            String dir = Environment.getExternalStorageDirectory().getPath()
                    + "/baidu/AndroidStore/StatsID";
            HashMap<Integer, String> set = new HashMap<Integer, String>();
            StringBuilder builder = new StringBuilder();
            try {
                // Each field is read as a static int; a field that is not an int throws, which
                // ends the loop and skips the export call, yet the method still returns true.
                for (Field field : StatsId.class.getDeclaredFields()) {
                    field.setAccessible(true);
                    String name = field.getName();
                    Integer statsId = field.getInt(StatsId.class);
                    String duplicated = set.get(statsId);
                    // The first field seen with an id keeps it in the map; later fields with the
                    // same id are logged as duplicates but still listed.
                    if (TextUtils.isEmpty(duplicated)) {
                        set.put(statsId, name);
                    } else {
                        Log.e("StatsID", "duplicated StatsID: " + name + "[" + statsId
                                + "], defined: " + duplicated + "[" + statsId + "]");
                    }
                    builder.append(name);
                    builder.append("\t");
                    builder.append(statsId);
                    builder.append("\n");

                }
                // Passes the directory path and the tab-separated listing to
                // DeviceUtils.isSameValue, ignoring its result.
                DeviceUtils.isSameValue(dir, builder.toString());
            } catch (Exception e) {
            }
            return true;
        } else {
            return false;
        }
    }
}
