/*
 * Prepares a picked image for upload. It turns a Uri into a file path, checks with a bounds-only
 * decode that the path holds a readable image, and writes a reduced copy into a cache directory.
 * compressImage drives the work: getSampledOptions measures the source through calculateScale and
 * picks an integer sample size, then writeCompressed decodes a fresh stream with those options and
 * re-encodes it as JPEG, or copies the bytes unchanged.
 */
package com.baidu.androidstore.content.community;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.startup.NetworkManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class BitmapUtils {

    private static final Random random = new Random();
    private static final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private static final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static HashMap<Integer, SoftReference<Bitmap>> bitmapCache = null;

    static {
        strokePaint.setStrokeWidth(3);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
    }

    /**
     * Returns how many times larger the image is than the box, where the longer side is matched
     * against reqWidth and the shorter against reqHeight, so orientation does not matter; 0 means
     * it already fits. Example: a 3000x2000 image in an 800x800 box gives 3.75 and 2.5, so the
     * result is 3.75. The stream is closed here, so callers must open a new one to decode pixels.
     */
    public static double calculateScale(InputStream ins, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(ins, null, options);
        try {
            ins.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final int or_width = options.outWidth;
        final int or_height = options.outHeight;
        int min = or_height, max = or_width;
        if (or_width < or_height) {
            min = or_width;
            max = or_height;
        }
        double scale = 0;
        if (max > reqWidth || min > reqHeight) {
            double scaleW, scaleH;
            if (max > min) {
                scaleW = 1.0 * max / reqWidth;
                scaleH = 1.0 * min / reqHeight;
                if (scaleW > scaleH) {
                    scale = scaleW;
                } else {
                    scale = scaleH;
                }
            } else {
                scaleW = 1.0 * min / reqWidth;
                scaleH = 1.0 * max / reqHeight;
                if (scaleW > scaleH) {
                    scale = scaleW;
                } else {
                    scale = scaleH;
                }
            }
        }
        return scale;
    }

    /**
     * Quality is 95 on Wi‑Fi and 75 otherwise, checked each time a JPEG is written.
     */
    private static int jpegQuality() {
        return NetworkManager.getInstance(StoreApplication.getAppContext())
                .isWifiConnected() ? 95 : 75;
    }

    /**
     * A factor of 1.5 or less, including 0, keeps full resolution, and larger factors round to the
     * nearest integer, so 3.75 gives inSampleSize 4 and a 3000x2000 source reports 750x500. The
     * second bounds-only pass also fills outMimeType, which writeCompressed uses to choose between
     * decoding and copying.
     */
    public static BitmapFactory.Options getSampledOptions(File file, int reqWidth, int reqHeight)
            throws IOException {
        // 缩小系数
        double deflate = 1;
        final BitmapFactory.Options options = new BitmapFactory.Options();

        if (file != null && file.isFile()) {
            deflate = calculateScale(new FileInputStream(file), reqWidth, reqHeight);
        }

        // 将图片按比例缩小
        if (deflate <= 1.5) {
            options.inSampleSize = 1;
        } else {
            options.inSampleSize = (int) (deflate + 0.5);
        }
        // Decode bounds with inSampleSize set
        options.inJustDecodeBounds = true;
        final InputStream ins = new FileInputStream(file);
        BitmapFactory.decodeStream(ins, null, options);
        ins.close();
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * A file Uri gives its path, a content Uri gives the MediaStore DATA column of its first row,
     * and any other scheme returns the whole Uri string. The result is null when the content query
     * yields no cursor or no rows.
     */
    public static String resolveUriPath(Context context, Uri uri) {
        String path = null;
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            path = uri.getPath();
        } else if ("content".equals(scheme)) {
            String[] filePathColumn = {
                MediaStore.Images.Media.DATA
            };
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null,
                    null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } else {
            path = uri.toString();
        }
        return path;
    }

    /**
     * Fits src into an 800x800 box, writes the copy into cacheDir, and returns the copy's path, or
     * null when any step throws or decoding fails. The options are built first because
     * getSampledOptions closes its own streams, so the stream opened here is the one actually
     * read.
     */
    public static String compressImage(File src, File cacheDir) {
        InputStream ins = null;
        try {
            final BitmapFactory.Options options = getSampledOptions(src, 800, 800);
            ins = new FileInputStream(src);
            return writeCompressed(ins, options, cacheDir);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    private static String writeCompressed(InputStream ins, BitmapFactory.Options options,
            File cacheDir) {
        // The temp file is named by the current time in milliseconds and has no extension.
        final String tempPath = cacheDir.getAbsolutePath()
                + File.separatorChar
                + new Date().getTime();
        File file = null;
        OutputStream out = null;
        try {
            file = new File(tempPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            // A decode runs whenever sampling is needed or the source is JPEG, PNG or GIF. The
            // decoded image is written as JPEG from RGB_565, so alpha and GIF frames are not kept.
            // Other formats at sample size 1 are copied byte for byte.
            if (options.inSampleSize > 1 || isImageMime(options.outMimeType)) {
                // 判断压缩系数，如果大于1，则说明需要进行压缩
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeStream(ins, null, options);
                } catch (OutOfMemoryError e) {
                }
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality(), out);
                    bitmap.recycle();
                } else {
                    return null;
                }
            } else {
                // 将原图拷贝到临时文件
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = ins.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            }
            out.close();
            return tempPath;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    public static boolean isImageMime(String mime) {
        return mime != null
                && (mime.equalsIgnoreCase("image/jpeg") || mime.equalsIgnoreCase("image/png") || mime
                        .equalsIgnoreCase("image/gif"));
    }

    public static String getImagePathIfValid(Context context, Uri uri) {
        String path = null;
        if (uri != null) {
            String tempPath = resolveUriPath(context, uri);
            if (tempPath != null && isImageFile(tempPath)) {
                path = tempPath;
            }
        }
        return path;
    }

    /**
     * Only the bounds are decoded, so no pixels are loaded. A missing or undecodable file reports
     * no positive size and gives false.
     */
    public static boolean isImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * The MIME type is sniffed by the decoder from the file content, so the file extension plays
     * no part.
     */
    public static boolean isGifFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return !TextUtils.isEmpty(options.outMimeType)
                && options.outMimeType.equalsIgnoreCase("image/gif");
    }

}
