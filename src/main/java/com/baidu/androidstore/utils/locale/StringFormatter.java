package com.baidu.androidstore.utils.locale;

/**
 * String.format in the default locale.
 */
public class StringFormatter {

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}
