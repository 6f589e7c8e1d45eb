/*
 * Loads build.prop from the system root directory into memory once, when open() constructs the
 * reader, so each getProperty() call is a plain lookup with no further file access.
 */
package com.baidu.androidstore.upgrade.compat;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Build.prop 文件中包含了一些厂商定义的重要信息
 *
 */
class BuildPropReader {

    private final Properties props;

    private BuildPropReader() throws IOException {
        props = new Properties();
        // The stream is closed in finally, so a failed load does not leak the file handle, and its
        // IOException still reaches the caller of open().
        FileInputStream in = new FileInputStream(new File(Environment
                .getRootDirectory(), "build.prop"));
        try {
            props.load(in);
        } finally {
            in.close();
        }
    }

    public static BuildPropReader open() throws IOException {
        return new BuildPropReader();
    }

    public String getProperty(final String key, final String defaultValue) {
        return props.getProperty(key, defaultValue);
    }

}
