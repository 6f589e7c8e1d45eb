/*
 * Scales integers from one scale to another, picks a BitmapFactory sample size for decoding toward
 * a requested size, and turns bitmaps a quarter turn according to an orientation code and their
 * shape. The three static methods share no state. calculateInSampleSize expects options whose
 * outWidth and outHeight are already filled in, and rotateBitmap recycles its input whenever it
 * returns a new bitmap.
 */
package com.baidu.androidstore.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class ImageRotateUtils {
    public static int scaleValue(int value, int currentScale, int targetScale) {
        if (currentScale == 0 || targetScale == 0 || currentScale == targetScale) {
            return value;
        }
        // Adding half of currentScale before the integer division rounds to the nearest value;
        // e.g. value 10 from scale 3 to scale 2 gives (20 + 1) / 3 = 7.
        return (value * targetScale + (currentScale >> 1)) / currentScale;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;

        final int targetWidth = reqWidth;
        final int targetHeight = reqHeight;
        int inSampleSize = 1;

        // With a non-positive target, the requested size becomes the bitmap's own size, so the
        // check below fails and 1 is returned.
        if (targetWidth <= 0 || targetHeight <= 0) {
            reqWidth = width;
            reqHeight = height;
        }

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // With an Integer.MAX_VALUE target, that side's ratio rounds to 0, so the larger ratio
            // (the bounded side's) is used.
            if (targetWidth == Integer.MAX_VALUE || targetHeight == Integer.MAX_VALUE) {
                inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;

            } else {
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
                if (inSampleSize <= 0) {
                    inSampleSize = 1;
                }
                final float totalPixels = width * height;
                final float totalReqPixelsCap = reqWidth * reqHeight * 2;

                // Raises the sample size until the decoded pixels fit in twice the requested area;
                // e.g. 4000x3000 toward 1000x500 gives ratios 6 and 4, so the minimum is 4, and
                // 12,000,000 / 16 = 750,000 is within 1,000,000, so 4 stays.
                while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                    inSampleSize++;
                }
            }
        }
        return inSampleSize;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        if (bitmap == null)
            return null;
        if (orientation == 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rotation = 0;

        // Orientations 1 and 2 turn landscape bitmaps, 3 and 4 portrait ones
        switch (orientation) {
            case 1:
                if (width > height)
                    rotation = 90;
                break;
            case 2:
                if (width > height)
                    rotation = -90;
                break;
            case 3:
                if (width < height)
                    rotation = 90;
                break;
            case 4:
                if (width < height)
                    rotation = -90;
                break;
        }

        // Orientation 0, any value outside 1–4, or a bitmap whose shape doesn't match leaves
        // rotation at 0 and returns the input unchanged.
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                    matrix, true);

            // createBitmap can return the same bitmap, so the input is recycled only when a new
            // one was made; callers must not use the old bitmap afterwards.
            if (bitmap != rotateBitmap) {
                bitmap.recycle();
            }
            bitmap = rotateBitmap;
        }

        return bitmap;
    }
}
