/*
 * Holds a shared UTF-8 charset and a close helper that ignores null and swallows any exception
 * from close, runtime ones included.
 */
package com.baidu.androidstore.cache;

import java.io.Closeable;
import java.nio.charset.Charset;

/**
 * Stream helpers of the response cache.
 */
public final class IoUtil {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    private IoUtil() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
