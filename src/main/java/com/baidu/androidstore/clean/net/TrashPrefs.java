/*
 * Stores the results of memory-trash cleaning (the last clean time, the cleaned package list, and
 * a white-list total) in one SharedPreferences file. The file handle is taken from the first
 * Context and cached statically. The time and the packages are written with commit, and the total
 * is written with apply.
 */
package com.baidu.androidstore.clean.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TrashPrefs {
	private static SharedPreferences prefs;
	public static long getMemTrashLastCleanedTime(Context context) {
		return getPrefs(context).getLong("mem_trash_last_cleanned_time", 0);
	}

	public static long getTrashWhiteTotal(Context context, long defValue) {
		return getPrefs(context).getLong("trash_white_total", defValue);
	}

	public static void setCleanedPackages(Context context, List<String> packages) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        StringBuilder sb = new StringBuilder();
        // Each name gets a trailing comma: ["a", "b"] is stored as "a,b,".
        for(String pkg : packages) {
            sb.append(pkg).append(",");
        }
        editor.putString("mem_trash_last_cleanned_pkgs", sb.toString());
        editor.commit();
	}

    public static List<String> getCleanedPackages(Context context) {
        String value = getPrefs(context).getString("mem_trash_last_cleanned_pkgs", null);
        if (value != null) {
            // split drops the trailing empty piece, so "a,b," becomes [a, b]. An empty stored
            // string yields a single empty entry.
            String[] pkgArr = value.split(",");
            if (pkgArr != null && pkgArr.length > 0) {
                // Arrays.asList returns a fixed-size list, so callers cannot add to it or remove
                // from it.
                return Arrays.asList(pkgArr);
            }
        }
        // Returned when nothing has been stored yet.
        return Collections.emptyList();
    }

	public static void setTrashWhiteTotal(Context context, long value) {
		getPrefs(context).edit().putLong("trash_white_total", value).apply();
	}

	private static SharedPreferences getPrefs(Context context) {
        if(prefs==null){
            prefs = context.getSharedPreferences("com.dianxinos.optimizer.duplay_preferences",
                    Context.MODE_PRIVATE);
        }
		return prefs;
	}
    public static void setMemTrashLastCleanedTime(Context context, long time) {
        SharedPreferences.Editor editor = getPrefs(context).edit(); // 存入最近清理时间
        editor.putLong("mem_trash_last_cleanned_time", time);
        editor.commit();
    }
}
