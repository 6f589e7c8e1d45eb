/*
 * Adds or removes one leading or trailing separator on a path string. The strip methods return
 * null, empty and one-character input unchanged, so "/" stays "/". They remove only one separator,
 * so "//a" becomes "/a".
 */
package com.baidu.androidstore.clean.trash.path;

import android.text.TextUtils;

import java.io.File;

public class PathUtils {
    public static String ensureLeadingSeparator(final String path) {
        if (TextUtils.isEmpty(path)) {
            // A null or empty path becomes the separator alone, e.g. "" gives "/".
            return File.separator;
        }
        if (path.charAt(0) != File.separatorChar) {
            return File.separatorChar + path;
        }
        return path;
    }

    public static String stripLeadingSeparator(final String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int length = path.length();
        if (length == 1) {
            return path;
        }
        if (path.charAt(0) == File.separatorChar) {
            return path.substring(1, length);
        }
        return path;
    }

    /**
     * Removes a trailing separator from a path that is longer than one character.
     */
    public static String stripTrailingSeparator(final String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int length = path.length();
        if (length == 1) {
            return path;
        }
        if (path.charAt(path.length() - 1) == File.separatorChar) {
            return path.substring(0, length - 1);
        }
        return path;
    }
}
