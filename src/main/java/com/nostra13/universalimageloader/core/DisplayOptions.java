package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.view.ImageType;

/**
 * The store's display options for one image: the fork's mutable form of the library's
 * DisplayImageOptions, which the library's ImageLoader gets through toImageOptions().
 * builder() starts from the app's defaults (memory cache on, RGB_565); context() also turns the
 * disk cache on. The rotate type reaches the decoder as the downloader extra, where
 * getRotateType reads it back; without one, extra goes there.
 */
public class DisplayOptions {
    /** Whether the image is decoded as a GIF or a bitmap; the library decodes a GIF's first frame. */
    public ImageType imageType = ImageType.Bitmap;
    /** With this set, RecyclingImageView holds the load until the view has a size. */
    public boolean waitForSize;

    public int loadingImageRes;
    public int emptyUriImageRes;
    public int failImageRes;
    public Drawable loadingImage;
    public Drawable emptyUriImage;
    public Drawable failImage;

    public boolean cacheInMemory;
    public boolean cacheOnDisk;
    /** Handed to the image downloader with the request. */
    public Object extra;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private int rotateType;

    public static DisplayOptions builder() {
        DisplayOptions options = new DisplayOptions();
        options.cacheInMemory = true;
        options.bitmapConfig = Bitmap.Config.RGB_565;
        return options;
    }

    public static DisplayOptions createDefault() {
        return builder();
    }

    /** Images shown with a context are kept in its app's disk cache too. */
    public DisplayOptions context(Context context) {
        this.cacheOnDisk = true;
        return this;
    }

    public DisplayOptions cacheOnDisk(boolean cacheOnDisk) {
        this.cacheOnDisk = cacheOnDisk;
        return this;
    }

    /** Shows a plain color while loading, for an empty URI and on failure. */
    public DisplayOptions defaultColor(int color) {
        return defaultImage(new ColorDrawable(color));
    }

    /** Shows a drawable while loading, for an empty URI and on failure. */
    public DisplayOptions defaultImage(Drawable drawable) {
        loadingImage = drawable;
        emptyUriImage = drawable;
        failImage = drawable;
        return this;
    }

    /** Shows a drawable resource while loading, for an empty URI and on failure. */
    public DisplayOptions defaultImage(int resId) {
        loadingImageRes = resId;
        emptyUriImageRes = resId;
        failImageRes = resId;
        return this;
    }

    public DisplayOptions waitForSize() {
        this.waitForSize = true;
        return this;
    }

    /** Turns the decoded bitmap as ImageRotateUtils.rotateBitmap does for this type (1 to 4). */
    public DisplayOptions rotate(int rotateType) {
        this.rotateType = rotateType;
        return this;
    }

    public DisplayOptions build() {
        return this;
    }

    public DisplayImageOptions toImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .bitmapConfig(bitmapConfig)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        if (loadingImage != null) {
            builder.showImageOnLoading(loadingImage);
        }
        if (emptyUriImage != null) {
            builder.showImageForEmptyUri(emptyUriImage);
        }
        if (failImage != null) {
            builder.showImageOnFail(failImage);
        }
        if (loadingImageRes != 0) {
            builder.showImageOnLoading(loadingImageRes);
        }
        if (emptyUriImageRes != 0) {
            builder.showImageForEmptyUri(emptyUriImageRes);
        }
        if (failImageRes != 0) {
            builder.showImageOnFail(failImageRes);
        }
        builder.extraForDownloader(rotateType != 0 ? rotateType : extra);
        return builder.build();
    }

    /** The rotate type that options built by toImageOptions hand to the decoder, or 0. */
    public static int getRotateType(ImageDecodingInfo decodingInfo) {
        Object extra = decodingInfo.getExtraForDownloader();
        return extra instanceof Integer ? (Integer) extra : 0;
    }

    /** Builds options the way the library's builder does, starting with nothing cached. */
    public static class Builder {
        private final DisplayOptions options = new DisplayOptions();

        public Builder cacheInMemory() {
            return cacheInMemory(true);
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            options.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            options.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            options.bitmapConfig = config;
            return this;
        }

        public Builder showImageOnLoading(int resId) {
            options.loadingImageRes = resId;
            return this;
        }

        public Builder showImageForEmptyUri(int resId) {
            options.emptyUriImageRes = resId;
            return this;
        }

        public Builder showImageOnFail(int resId) {
            options.failImageRes = resId;
            return this;
        }

        public DisplayOptions build() {
            return options;
        }
    }
}
