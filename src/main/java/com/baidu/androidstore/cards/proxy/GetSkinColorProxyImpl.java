/*
 * Computes a bitmap's dominant color for plugins by giving it to DominantColorHelper and relaying
 * the helper's listener callbacks to the plugin callback.
 */
package com.baidu.androidstore.cards.proxy;

import android.graphics.Bitmap;

import com.baidu.androidstore.plugin.proxy.GetSkinColorProxy;
import com.baidu.androidstore.plugin.proxy.GetSkinColorProxy.GetSkinColorCallback;
import com.baidu.androidstore.utils.DominantColorHelper;
import com.baidu.androidstore.utils.DominantColorListener;

public class GetSkinColorProxyImpl implements GetSkinColorProxy {

    @Override
    public void getColor(Bitmap bitmap, final GetSkinColorProxy.GetSkinColorCallback callback) {
        // With a null callback no helper is created, so nothing is computed.
        if (callback != null) {
            // The helper is built and not stored. The anonymous listener keeps the final callback
            // reference for later use.
            new DominantColorHelper(bitmap, new DominantColorListener() {

                @Override
                public void onFailed() {
                    callback.onFailed();
                }

                @Override
                public void onColorCalculated(int inputBitmapHashCode, int dominantColor) {
                    // The input bitmap hash code from the helper is dropped, and the plugin
                    // receives only the color int.
                    callback.onSuccess(dominantColor);
                }
            });
        }
    }

}
