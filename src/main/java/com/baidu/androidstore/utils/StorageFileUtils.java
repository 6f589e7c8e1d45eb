package com.baidu.androidstore.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File downloads and checks for stored files (the card plugins).
 */
public class StorageFileUtils {

    /**
     * Downloads url into file. Timeouts of 0 keep the connection's defaults; a positive
     * maxLength refuses a body that is (or turns out) longer than it. Missing folders of the file
     * are created; the file is not deleted on failure.
     */
    public static void downloadToFile(URL url, File file, int connectTimeout, int readTimeout,
            long maxLength) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            if (connectTimeout > 0) {
                conn.setConnectTimeout(connectTimeout);
            }
            if (readTimeout > 0) {
                conn.setReadTimeout(readTimeout);
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long length = conn.getContentLength();
            if (maxLength > 0 && length > maxLength) {
                throw new IOException("content too long: " + length + " > " + maxLength);
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("can't create " + parent);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    total += n;
                    if (maxLength > 0 && total > maxLength) {
                        throw new IOException("content longer than " + maxLength);
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * True when the file's MD5 (hex, either case) equals md5.
     */
    public static boolean isFileHashEqual(File file, String md5) {
        if (file == null || !file.isFile() || TextUtils.isEmpty(md5)) {
            return false;
        }
        return md5.equalsIgnoreCase(DeviceUtils.getFileMd5(file));
    }
}
