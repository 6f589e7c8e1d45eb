/*
 * Blurs a bitmap into a drawable by running several box blur passes and then one fractional pass.
 * Each pass reads rows of its input and writes them as columns of its output. A second call with
 * width and height swapped therefore blurs the other axis and restores the original orientation.
 * The integer part of each radius sets the box size, and only the fractional part feeds the final
 * pass.
 */
package com.baidu.androidstore.content.store.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class FastBlur {
    /**
     * Box passes truncate this to 5, so each box spans 11 pixels, and the fractional pass sees a
     * fraction of 0.
     */
    private static float radiusX = 5.0f;
    private static float radiusY = 5.0f;

    /**
     * Each pass blurs horizontally and then vertically, so three passes make six box blurs in all.
     */
    private static int passes = 3;

    /*
     * Handy function that clamps a value between high and low
     */
    public static int clamp(int value, int low, int high) {
        // boxBlurPass uses this to repeat the edge pixel when the first window reaches past either
        // end of a row.
        return (value < low) ? low : ((value > high) ? high : value);
    }

    public static Drawable blurBitmap(Bitmap image, Context context) {
        int width = image.getWidth();
        int height = image.getHeight();

        // pixels and temp take turns as source and target. After each pair of calls the data is
        // back in pixels in row order, which is why setPixels reads pixels.
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];

        Bitmap result = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);

        image.getPixels(pixels, 0, width, 0, 0, width, height);

        // First do an integer box blur
        for (int i = 0; i < passes; i++) {
            boxBlurPass(pixels, temp, width, height, radiusX);
            // The first call left temp transposed to height rows of width, so the dimensions are
            // swapped here.
            boxBlurPass(temp, pixels, height, width, radiusY);
        }

        // Then do a fractional blur
        fractionalBlurPass(pixels, temp, width, height, radiusX);
        // With the default radius of 5.0 the fraction is 0, so these two calls only transpose the
        // data twice and leave pixels unchanged.
        fractionalBlurPass(temp, pixels, height, width, radiusY);

        result.setPixels(pixels, 0, width, 0, 0, width, height);

        Resources res = context.getResources();

        return new BitmapDrawable(res, result);
    }

    /*
     * Performs a single box blur pass
     */
    public static void boxBlurPass(int[] input, int[] output, int width,
                                   int height, float blurRadius) {
        // Each input row of width pixels becomes output column y. Each output row is height long,
        // so outIndex steps by height.
        int widthMinus1 = width - 1;
        int r = (int) blurRadius;
        int tableSize = 2 * r + 1;
        // A channel sum over tableSize pixels is at most 255 * tableSize, so 256 * tableSize
        // entries cover every sum. With r = 5 there are 2816 entries, and a sum of 1100 maps to
        // 100.
        int[] divide = new int[256 * tableSize];

        for (int i = 0; i < 256 * tableSize; i++)
            divide[i] = i / tableSize;

        int inIndex = 0;

        for (int y = 0; y < height; y++) {
            int outIndex = y;
            int ta = 0, tr = 0, tg = 0, tb = 0;

            for (int i = -r; i <= r; i++) {
                // Sets up the first window centred on x = 0, with left neighbours clamped to pixel
                // 0.
                int rgb = input[inIndex + clamp(i, 0, width - 1)];
                ta += (rgb >> 24) & 0xff;
                tr += (rgb >> 16) & 0xff;
                tg += (rgb >> 8) & 0xff;
                tb += rgb & 0xff;
            }

            for (int x = 0; x < width; x++) {
                output[outIndex] = (divide[ta] << 24) | (divide[tr] << 16)
                        | (divide[tg] << 8) | divide[tb];

                // Slides the window one pixel: it adds pixel x + r + 1 and drops pixel x - r, each
                // clamped to the row. The sums then always cover tableSize samples.
                int enteringX = x + r + 1;
                if (enteringX > widthMinus1)
                    enteringX = widthMinus1;
                int leavingX = x - r;
                if (leavingX < 0)
                    leavingX = 0;
                int rgb1 = input[inIndex + enteringX];
                int rgb2 = input[inIndex + leavingX];

                ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
                // Red and green are subtracted while still in place and shifted afterwards. An
                // arithmetic right shift of the difference gives the same signed change as
                // extracting each value first.
                tr += (((rgb1 & 0xff0000) - (rgb2 & 0xff0000)) >> 16);
                tg += (((rgb1 & 0xff00) - (rgb2 & 0xff00)) >> 8);
                tb += (rgb1 & 0xff) - (rgb2 & 0xff);
                outIndex += height;
            }
            inIndex += width;
        }
    }

    public static void fractionalBlurPass(int[] input, int[] output, int width,
                                          int height, float blurRadius) {
        // For a radius of 5.5, f = 0.5 and div = 0.5. Each middle pixel becomes (centre + 0.5 *
        // (left + right)) * 0.5.
        float f = blurRadius - (int) blurRadius;
        float div = 1 / (1 + f * 2);

        int inIndex = 0;

        for (int y = 0; y < height; y++) {
            int outIndex = y;

            // First pixel
            output[outIndex] = input[inIndex];
            outIndex += height;

            // Pixels in the middle
            for (int x = 1; x < width - 1; x++) {
                int i = inIndex + x;

                int rgb1 = input[i - 1];
                int rgb2 = input[i];
                int rgb3 = input[i + 1];

                int a1 = (rgb1 >> 24) & 0xff;
                int r1 = (rgb1 >> 16) & 0xff;
                int g1 = (rgb1 >> 8) & 0xff;
                int b1 = rgb1 & 0xff;
                int a2 = (rgb2 >> 24) & 0xff;
                int r2 = (rgb2 >> 16) & 0xff;
                int g2 = (rgb2 >> 8) & 0xff;
                int b2 = rgb2 & 0xff;
                int a3 = (rgb3 >> 24) & 0xff;
                int r3 = (rgb3 >> 16) & 0xff;
                int g3 = (rgb3 >> 8) & 0xff;
                int b3 = rgb3 & 0xff;

                a1 = a2 + (int) (f * (a1 + a3));
                r1 = r2 + (int) (f * (r1 + r3));
                g1 = g2 + (int) (f * (g1 + g3));
                b1 = b2 + (int) (f * (b1 + b3));

                // The compound assignment multiplies in float and truncates back to int.
                a1 *= div;
                r1 *= div;
                g1 *= div;
                b1 *= div;

                output[outIndex] = (a1 << 24) | (r1 << 16) | (g1 << 8) | b1;
                outIndex += height;
            }

            // Last pixel
            output[outIndex] = input[inIndex + width - 1];
            inIndex += width;
        }
    }
}
