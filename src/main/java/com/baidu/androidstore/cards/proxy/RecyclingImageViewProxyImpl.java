/*
 * Lets plugins create the host's RecyclingImageView and load a URL into it, optionally reporting
 * the outcome. With a callback, a loading listener is attached before the load starts. It turns
 * cancel and failure into onFailed and completion into onSuccess with the loaded Bitmap, then
 * removes itself from the view.
 */
package com.baidu.androidstore.cards.proxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.baidu.androidstore.plugin.proxy.RecyclingImageViewProxy;
import com.baidu.androidstore.plugin.proxy.RecyclingImageViewProxy.Callback;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class RecyclingImageViewProxyImpl implements RecyclingImageViewProxy {

    @Override
    public View newRecyclingImageView(Context context) {
        return new RecyclingImageView(context, null);
    }

    @Override
    public void loadUrl(String url, View view, final RecyclingImageViewProxy.Callback callback) {
        // Views of any other type are ignored and the callback is never invoked.
        if (view instanceof RecyclingImageView) {
            final RecyclingImageView rv = (RecyclingImageView) view;
            // Without a callback the URL is set directly and the view's current listener is left
            // as it is.
            if (callback == null) {
                rv.setImageUrl(url);
            } else {
                // The listener is set before rv.setImageUrl(url) so it is already in place for that call.
                rv.setImageLoadingListener(new com.nostra13.universalimageloader.core.listener.DrawableLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String imageUri, View imageView) {
                        callback.onFailed();
                        // Clearing the listener after reporting stops a later load on the same
                        // recycled view from calling this plugin callback again.
                        rv.setImageLoadingListener(null);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View imageView) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View imageView,
                                  com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        callback.onFailed();
                        rv.setImageLoadingListener(null);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View imageView,
                                  com.nostra13.universalimageloader.view.RecyclingDrawable loadedImage) {
                        Bitmap bm = null;
                        try {
                            // If the drawable is not a BitmapDrawable or is null, the exception is
                            // printed and onSuccess receives null. Callers have to handle a null
                            // Bitmap on success.
                            bm = ((BitmapDrawable) loadedImage.getImageDrawable()).getBitmap();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callback.onSuccess(bm);
                        rv.setImageLoadingListener(null);
                    }
                });

                rv.setImageUrl(url);
            }
        }
    }

}
