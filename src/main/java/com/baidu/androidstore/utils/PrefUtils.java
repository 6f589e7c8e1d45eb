/*
 * Static helpers around the context's TipsDotConfig instance that store strings, counters and
 * timestamps and compare incoming values with stored ones. Every writer ignores an empty key. An
 * empty key makes the comparison checks and isExpired return false, while hasCountAtLeast treats
 * it as an unlimited count. Version checks parse both sides as longs and fall back to comparing
 * strings when either side is not a number, including when nothing is stored.
 */
package com.baidu.androidstore.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.config.TipsDotConfig;

import java.util.Map;

public class PrefUtils {

    @SuppressWarnings({"unchecked"})
    public static Map<String, ?> getAll(Context context) {
        return TipsDotConfig.getInstance(context).getAll();
    }

    public static boolean hasValue(Context context, String key) {
        // True only when a non-empty string is stored under the key.
        return !TextUtils
                .isEmpty(TipsDotConfig.getInstance(context).getString(key, null));
    }

    /**
     * 检查Key对应的计数器不小于高限制count
     * 
     * @param context Context
     * @param key 计数器名
     * @param highLimitedCount 高限制
     * @return
     */
    public static boolean hasCountAtLeast(Context context, String key, int highLimitedCount) {
        if (highLimitedCount < 0) {
            return false;
        }
		// An empty key counts as Integer.MAX_VALUE, so any non-negative limit passes; a missing
		// counter reads as 0.
		int count = !TextUtils.isEmpty(key) ? TipsDotConfig.getInstance(context).getIntOrZero(key) : Integer.MAX_VALUE;
				
        return count >= highLimitedCount;
    }

    public static boolean isNewerThan(Context context, String prefKey, long value) {
        return isNotNewer(context, prefKey, String.valueOf(value));
    }

    public static boolean isNewer(Context context, String prefKey, String value) {
        if (TextUtils.isEmpty(prefKey) || TextUtils.isEmpty(value)) {
            return false;
        }
        String localVersion = TipsDotConfig.getInstance(context).getString(prefKey, null);

        boolean result;
        try {
            // E.g. value "12" against stored "10" gives true. With nothing stored, parseLong
            // throws, and any non-empty value then differs from null, which also gives true.
            result = Long.parseLong(value) > Long.parseLong(localVersion);
        } catch (Exception e) {
            result = !TextUtils.equals(value, localVersion);
        }

        return result;
    }

    /**
     * 检查value与本地值之差是否大于tolerance
     * 
     * @param context
     * @param prefKey
     * @param value
     * @param tolerance
     * @return
     */
    public static boolean isNewerWithTolerance(Context context, String prefKey, String value,
            long tolerance) {
        if (TextUtils.isEmpty(prefKey) || TextUtils.isEmpty(value)) {
            return false;
        }
        String localVersion = TipsDotConfig.getInstance(context).getString(prefKey, null);

        boolean result;
        try {
            // E.g. value 1000, stored 900 and tolerance 50 give 1000 > 950, so true; with
            // tolerance 150 the result is false.
            result = Long.parseLong(value) > Long.parseLong(localVersion) + tolerance;
        } catch (Exception e) {
            result = !TextUtils.equals(value, localVersion);
        }

        return result;
    }

    public static void clearValue(Context context, String key) {
        if (!TextUtils.isEmpty(key)) {
            // Stores null rather than removing the key; putString cannot do this because it skips
            // empty values.
            TipsDotConfig.getInstance(context).putString(key, null);
        }
    }

    public static void putLong(Context context, String key, long value) {
        putString(context, key, String.valueOf(value));
    }

    public static boolean isNotNewer(Context context, String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return false;
        }
        String local = TipsDotConfig.getInstance(context).getString(key, null);
        try {
            // Numbers compare by size, so "9" against a stored "10" is true; otherwise only an
            // exact string match counts.
            return Long.parseLong(value) <= Long.parseLong(local);
        } catch (Exception e) {
            return TextUtils.equals(value, local);
        }
    }

    public static void remove(Context context, String prefKey) {
        if (!TextUtils.isEmpty(prefKey)) {
            TipsDotConfig.getInstance(context).remove(prefKey);
        }
    }

    public static void putLongAsString(Context context, String key, long value) {
        putString(context, key, String.valueOf(value));
    }

    public static void putString(Context context, String key, String value) {
        // Both key and value must be non-empty, so an empty value leaves the old one in place.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            TipsDotConfig.getInstance(context).putString(key, value);
        }
    }

    public static void putCurrentTime(Context context, String key) {
        if (!TextUtils.isEmpty(key)) {
            // Stored as a long, unlike putLong above, which stores the decimal string.
            TipsDotConfig.getInstance(context).putLong(key, System.currentTimeMillis());
        }
    }

    public static void putStringIfNotEmpty(Context context, String key, String value) {
        putString(context, key, value);
    }

    /**
     * An empty key gives false. Otherwise the stored time, the current time and intervalTime are
     * passed to DeviceUtils.isIntervalPassed.
     */
    public static boolean isExpired(Context context, String key, long intervalTime) {
        return !TextUtils.isEmpty(key) && DeviceUtils.isIntervalPassed(TipsDotConfig.getInstance(context).getLongOrZero(key), System.currentTimeMillis(), intervalTime);
    }

    public static void incrementCount(Context context, String key) {
        if (!TextUtils.isEmpty(key)) {
			TipsDotConfig prefMgr = TipsDotConfig.getInstance(context);
            // Read, then write back one more, starting from 0 for a missing counter.
            prefMgr.putInt(key, prefMgr.getIntOrZero(key) + 1);
        }
    }
}
