/*
 * Formats dates as text, either by a SimpleDateFormat pattern or in the locale's medium date
 * style; overloads without a locale use the process default.
 */
package com.baidu.androidstore.utils.date;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text by a SimpleDateFormat pattern.
 */
public class DateFormatUtils {

    public static String format(Locale locale, Date date, String pattern) {
        // A new format is built on each call, so concurrent callers never share one instance.
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    public static String format(Date date, String pattern) {
        return format(Locale.getDefault(), date, pattern);
    }

    public static String format(long time, String pattern) {
        return format(new Date(time), pattern);
    }

    /**
     * The locale's medium date form, e.g. "Jan 5, 2016".
     */
    public static String formatDate(Context context, long time, Locale locale) {
        // The context is not used; only the locale shapes the output.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(new Date(time));
    }
}
