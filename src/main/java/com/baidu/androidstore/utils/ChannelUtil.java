/*
 * Works out the app's distribution channel string and keeps it in two static caches. getChannel
 * reads a manifest meta-data value, falls back to stored text, and normalizes the result.
 * resolveChannel looks first at the origin channel in AppConfig, then at a value read from a file
 * on external storage, then at getChannel, and writes what it finds back to AppConfig and the
 * file. saveChannel and getSavedChannel handle the separate sub-channel setting in AppConfig.
 */
package com.baidu.androidstore.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.androidstore.config.AppConfig;

import java.io.File;

public class ChannelUtil {

    /**
     * Set only when a non-empty value was found, so a failed lookup is tried again on the next
     * call.
     */
    private static String cachedChannel = null;
    /**
     * Holds whatever resolveChannel settled on, including "unknown", which is non-empty, so later
     * calls return it without trying again.
     */
    private static String cachedStoredChannel = null;

    private static final String externalDirPath = Environment.getExternalStorageDirectory().getPath() + "/baidu/AndroidStore/";
    private static final String channelFilePath = externalDirPath + "channel";

    /**
     * Returns null when the file is absent, which makes resolveChannel fall back to getChannel.
     */
    private static String readChannelFile() {
        // data in external storage
        String channel = null;
        if (DeviceUtils.fileExists(channelFilePath)) {
            channel = DeviceUtils.hashString(channelFilePath);
        }

        return channel;
    }

    public static String getChannel(Context context) {
        String channel = "unknown";
        try {
            if (TextUtils.isEmpty(cachedChannel)) {
                String value = DeviceUtils.getMetaData(context, "com.baidu.androidstore.channel");

                if (TextUtils.isEmpty(value)) {
                    value = DeviceUtils.getStoredText(context, "channel");
                }

                if (!TextUtils.isEmpty(value)) {
                    cachedChannel = normalizeChannel(value);
                } else {
                    // Returns without caching, so a value that appears later is still picked up.
                    return "unknown";
                }
            }
            channel = cachedChannel;
        } catch (Exception e) {
            // fall back to "unknown"
        }
        return channel;
    }

    /**
     * Trims, shortens long values and turns each space, newline and tab into an underscore, so "
     * my channel\t" becomes "my_channel".
     */
    private static String normalizeChannel(String channel) {
        String text = channel.trim();
        if (text.length() > 64) {
            text = text.substring(0, 63);
        }
        text = text.replaceAll("[ \n\t]", "_");
        return text;
    }

    public static void saveChannel(Context context, String channel) {
        AppConfig.getInstance(context).setSubChannel(channel);
    }

    public static String resolveChannel(Context context) {
        if (!TextUtils.isEmpty(cachedStoredChannel)) {
            return cachedStoredChannel;
        }

        AppConfig config = AppConfig.getInstance(context);

        String storedChannel = config.getOriginChannel();
        // An empty value and the "unknown" placeholder both count as missing and start the
        // fallback chain.
        if (TextUtils.isEmpty(storedChannel) || TextUtils.equals(storedChannel, "unknown")) {
            String fileText = readChannelFile();
            if (!TextUtils.isEmpty(fileText) && !TextUtils.equals(fileText, "unknown")) {
                storedChannel = normalizeChannel(fileText);
            } else {
                storedChannel = getChannel(context);
                if (!TextUtils.equals(storedChannel, "unknown")) {
                    // Only a real channel is written out, so the file never holds the placeholder.
                    writeChannelFile(storedChannel);
                }
            }

            // Leaving "unknown" unsaved lets a later launch try the lookup again.
            if (!TextUtils.equals(storedChannel, "unknown")) {
                config.setOriginChannel(storedChannel);
            }
        }

        cachedStoredChannel = storedChannel;
        return cachedStoredChannel;
    }

    private static boolean writeChannelFile(String channel) {
        // data in external storage
        File file = new File(externalDirPath);
        // Creates the whole directory tree first; if mkdirs fails, nothing is written and false is
        // returned.
        if (!file.isDirectory()) {
            if (!file.mkdirs()) {
                return false;
            }
        }
        return DeviceUtils.isSameValue(channelFilePath, channel);
    }

    public static String getSavedChannel(Context context) {
        AppConfig config = AppConfig.getInstance(context);
        return config.getSubChannel();
    }
}
