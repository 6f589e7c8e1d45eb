package com.baidu.androidstore.utils;

/**
 * Result of DominantColorHelper, delivered on the main thread.
 */
public interface DominantColorListener {

    void onFailed();

    void onColorCalculated(int inputBitmapHashCode, int dominantColor);
}
