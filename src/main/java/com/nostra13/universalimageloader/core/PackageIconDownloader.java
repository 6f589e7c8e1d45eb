/*
 * Turns app icons into image data the loader can decode. getStreamFromOtherSource picks the icon
 * by the URI's prefix, and toPng renders it into PNG bytes that are served as an in-memory stream.
 * URIs with neither prefix go to the library's own handling.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The store's image downloader: besides what the library's downloader reads, it serves app icons
 * for the two schemes RecyclingImageView builds, "pkg://" + an installed package name and
 * "apk_file://" + the path of an APK file, as PNG data.
 */
public class PackageIconDownloader extends BaseImageDownloader {
    static final String PKG = "pkg://";
    static final String APK_FILE = "apk_file://";

    public PackageIconDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        PackageManager pm = context.getPackageManager();
        Drawable icon;
        if (imageUri.startsWith(PKG)) {
            try {
                // The rest of the URI after the prefix is the package name; an unknown package is
                // reported as an IOException carrying the URI.
                icon = pm.getApplicationIcon(imageUri.substring(PKG.length()));
            } catch (PackageManager.NameNotFoundException e) {
                throw new IOException("no installed package for " + imageUri, e);
            }
        } else if (imageUri.startsWith(APK_FILE)) {
            String path = imageUri.substring(APK_FILE.length());
            // Reads the archive's manifest without installing it; a file that cannot be parsed
            // gives null.
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info == null || info.applicationInfo == null) {
                throw new IOException("not an APK file: " + path);
            }
            ApplicationInfo app = info.applicationInfo;
            // Pointing both source paths at the file lets loadIcon read the icon from the
            // archive's own resources rather than from an installed copy.
            app.sourceDir = path;
            app.publicSourceDir = path;
            icon = app.loadIcon(pm);
        } else {
            // Any other scheme goes to the base downloader.
            return super.getStreamFromOtherSource(imageUri, extra);
        }
        return new ByteArrayInputStream(toPng(icon));
    }

    private static byte[] toPng(Drawable drawable) {
        Bitmap bitmap;
        // A bitmap-backed drawable is encoded as it is, while other drawables are drawn into a new
        // bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Intrinsic sizes are -1 for drawables without one, so a minimum of 1 px keeps
            // createBitmap from getting a zero or negative size.
            int width = Math.max(1, drawable.getIntrinsicWidth());
            int height = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect, and the icon's transparency is
        // kept.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
