package com.baidu.androidstore.utils.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Byte sizes as text ("12.5MB", or "12.5 MB" with a separator) and plain numbers by a
 * DecimalFormat pattern, in the default or a given locale.
 */
public class SizeFormatter {

    private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

    public static String format(long size) {
        return format(size, "", Locale.getDefault());
    }

    public static String format(long size, Locale locale) {
        return format(size, "", locale);
    }

    /**
     * Sizes step by 1024 and keep up to two decimals; negative sizes count as 0.
     */
    public static String format(long size, String separator, Locale locale) {
        double value = Math.max(size, 0);
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#0.##", DecimalFormatSymbols.getInstance(locale)).format(value)
                + separator + UNITS[unit];
    }

    public static String format(double number, String pattern) {
        return format(Locale.getDefault(), number, pattern);
    }

    /**
     * A null pattern groups thousands ("#,###").
     */
    public static String format(Locale locale, double number, String pattern) {
        return new DecimalFormat(pattern == null ? "#,###" : pattern,
                DecimalFormatSymbols.getInstance(locale)).format(number);
    }
}
