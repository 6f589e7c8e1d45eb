/*
 * Closes Closeables without letting a failure escape.
 */
package com.baidu.androidstore.utils;

import java.io.Closeable;

public class IoUtils {

    /**
     * Closes without throwing; null is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any exception from close, checked or runtime, is swallowed, so a caller's own
                // exception stays the one thrown.
                closeable.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }
}
