/*
 * Reads and writes int values in a private preferences file, whose handle is cached from the first
 * Context.
 */
package com.baidu.androidstore.clean.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AntivirusPrefs {
	private static SharedPreferences prefs = null;

	private static SharedPreferences getPrefs(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("antivirus_sdk_db_prefs",
					Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public static void setInt(Context context, String key, int value) {
		// apply writes to disk asynchronously, while the in-memory value is visible to getInt
		// immediately.
		getPrefs(context).edit().putInt(key, value).apply();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return getPrefs(context).getInt(key, defaultValue);
	}
}
