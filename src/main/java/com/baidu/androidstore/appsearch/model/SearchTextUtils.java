/*
 * Substring test that returns false for a null text instead of throwing.
 */
package com.baidu.androidstore.appsearch.model;

public class SearchTextUtils {
    public static boolean containsText(String text, String part) {
        return text != null && text.contains(part);
    }
}
