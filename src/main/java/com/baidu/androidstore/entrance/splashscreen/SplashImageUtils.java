/*
 * Helpers for the splash-image cache on external storage. The manager names each image file with
 * buildImagePath and escapeColons, the loader checks an image's time window with isWithinTime, and
 * the controller decodes the cached file with loadBitmap. The cache path is built from the image
 * URL plus an end time whose colons are swapped out, which lets the cleanup pass read the time
 * back from the name.
 */
package com.baidu.androidstore.entrance.splashscreen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.ImageRotateUtils;
import com.baidu.androidstore.utils.date.DateFormatUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * 启动图片工具类。
 */
public class SplashImageUtils {

    /**
     * 读取SD卡中的图片。
     */
    public static Bitmap loadBitmap(String filePath) {
        // Returns null when the file is missing or any I/O step fails; the controller passes that
        // null straight to its ImageView.
        Bitmap bitmap = null;
        File file = new File(filePath);
        if (file.exists()) {
            FileInputStream fis = null;
            BitmapFactory.Options bmOptions = null;
            try {
                fis = new FileInputStream(file);
                bmOptions = new BitmapFactory.Options();
                // The first decode only reads the image dimensions into bmOptions, so the sample
                // size can be worked out before any pixels are allocated.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, bmOptions);
                bmOptions.inTempStorage = new byte[8 * 1024];
                // inSampleSize comes from the measured bounds and the two AppConfig values. The
                // second decode then reads the pixels through the descriptor of the stream opened
                // above.
                bmOptions.inSampleSize = ImageRotateUtils.calculateInSampleSize(bmOptions,
                        AppConfig.startIndex, AppConfig.endIndex);
                // RGB_565 stores two bytes per pixel instead of four, halving bitmap memory, and
                // has no alpha channel.
                bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                bmOptions.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null,
                        bmOptions);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bmOptions != null) {
                    // Clears the 8 KB scratch buffer so the options object no longer references it
                    // after decoding.
                    bmOptions.inTempStorage = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * 获取外部存储的闪屏图片缓存目录
     */
    public static File getSplashDirectory() {
        // Returns null when external storage isn't mounted. The directory is not created here;
        // buildImagePath creates it with mkdirs.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "AndroidStore/splash");
            return file;
        }
        return null;
    }

    /**
     * 判断是否在闪屏图的起始时间内。
     */
    public static boolean isWithinTime(String startTask, String endTask) {
        boolean isWithinTime = false;
        // When either bound is missing, the image never counts as inside its window.
        if (TextUtils.isEmpty(startTask) || TextUtils.isEmpty(endTask)) {
            return isWithinTime;
        }
        try {
            final String now = DateFormatUtils.format(Locale.US, new Date(), "yyyy-MM-dd HH:mm:ss");
            // Both bounds are inclusive: the current time must be at or after the start and at or
            // before the end. Any exception from the comparison leaves the result false.
            if (DeviceUtils.compareDate(now, startTask) >= 0
                    && DeviceUtils.compareDate(now, endTask) <= 0) {
                isWithinTime = true;
            } else {
                isWithinTime = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWithinTime;
    }

    /**
     * 将时间中的':'替换成'。
     */
    public static String escapeColons(String src) {
        // Makes a time usable inside a file name, e.g. 12:30:00 becomes 12'30'00. startCleanup
        // later uses the apostrophe to recognize these names.
        return src.replace(":", "'");
    }

    /**
     * 根据url及时间构建本地的文件路径。
     */
    public static String buildImagePath(String url, String time) {
        String filePath;
        if (TextUtils.isEmpty(url)) {
            filePath = "";
        } else {
            // The name has the form <cache name of url>_<time>.jpg. An empty string is returned
            // when the URL is empty, storage is unmounted or the directory can't be created.
            filePath = DeviceUtils.getCacheFileName(url);
            filePath += "_";
            filePath += time;
            filePath += ".jpg";
            File directory = getSplashDirectory();
            if (directory != null
            // 创建文件夹目录成功
                    && (directory.isDirectory() || directory.mkdirs())) {
                filePath = directory + "/" + filePath;
            } else {
                filePath = "";
            }
        }
        return filePath;
    }

}
