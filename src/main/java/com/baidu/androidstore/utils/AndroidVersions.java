/*
 * Maps decimal number strings to Android version name strings in one public static table.
 */
package com.baidu.androidstore.utils;

import java.util.HashMap;

public class AndroidVersions {

    /**
     * Keys are Strings, so a caller holding an int must convert it first: String.valueOf(21) finds
     * "5.0.1", while get with a boxed Integer 21 returns null. The double-brace initializer
     * creates an anonymous HashMap subclass.
     */
    @SuppressWarnings("serial")
    public static final HashMap<String, String> VERSION_NAMES = new HashMap<String, String>() {
        {
            put("1", "1.0");
            put("2", "1.1");
            put("3", "1.5");
            put("4", "1.6");
            put("5", "2.0");
            put("6", "2.0.1");
            put("7", "2.1");
            put("8", "2.2");
            put("9", "2.3");
            put("10", "2.3.3");
            put("11", "3.0");
            put("12", "3.1");
            put("13", "3.2");
            put("14", "4.0");
            put("15", "4.0.3");
            put("16", "4.1.2");
            put("17", "4.2.2");
            put("18", "4.3.1");
            put("19", "4.4.2");
            put("20", "4.4W");
            put("21", "5.0.1");
            put("22", "5.1.1");
            put("23", "6.0");
        }
    };
}
