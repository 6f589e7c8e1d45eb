/*
 * Computes a bitmap's dominant colour on a background thread and reports it to a listener. The
 * constructor starts the task. doInBackground counts quantized colours over a 32x32 sample grid.
 * onPostExecute then calls onFailed or onColorCalculated.
 */
package com.baidu.androidstore.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.SparseIntArray;

/**
 * Finds the dominant colour of a bitmap in the background: the most frequent colour among the
 * opaque pixels of a coarse sample grid, each channel rounded to 16 levels. Starts on creation.
 */
public class DominantColorHelper extends AsyncTask<Void, Void, Integer> {
    private static final int SAMPLES = 32;

    private final Bitmap bitmap;
    private final DominantColorListener listener;

    public DominantColorHelper(Bitmap bitmap, DominantColorListener listener) {
        this.bitmap = bitmap;
        this.listener = listener;
        execute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // A missing, recycled or zero-sized bitmap gives null, which leads to onFailed.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        SparseIntArray counts = new SparseIntArray();
        int best = 0;
        Integer bestColor = null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        for (int i = 0; i < SAMPLES; i++) {
            for (int j = 0; j < SAMPLES; j++) {
                // Sample columns are at i*w/32. A bitmap 100 pixels wide gives columns 0, 3, 6 and
                // so on up to 96.
                int pixel = bitmap.getPixel(i * w / SAMPLES, j * h / SAMPLES);
                // Mostly transparent pixels are skipped. If every sample is skipped, bestColor
                // stays null.
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                // Masking with 0xF0 drops the low four bits, so channel values 0x37 and 0x3F both
                // count as 0x30.
                int key = Color.rgb(Color.red(pixel) & 0xF0, Color.green(pixel) & 0xF0, Color.blue(pixel) & 0xF0);
                int n = counts.get(key) + 1;
                counts.put(key, n);
                // The strict comparison means that on a tie, the colour that reached the count
                // first wins.
                if (n > best) {
                    best = n;
                    bestColor = key;
                }
            }
        }
        return bestColor;
    }

    @Override
    protected void onPostExecute(Integer color) {
        if (color == null) {
            listener.onFailed();
        } else {
            listener.onColorCalculated(bitmap.hashCode(), color);
        }
    }
}
